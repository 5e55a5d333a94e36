// Stand-in for Baidu's location SDK client: hands the last fix of Android's LocationManager to the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable fix;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** One fix, delivered on the main looper; without a fix the location holds the SDK's "no value" 4.9E-324. */
	public void start() {
		handler.post(fix = new Runnable() {
			public void run() {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location l = null;
				try {
					if (option.openGps) {
						l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
					if (l == null) {
						l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				} catch (SecurityException e) {
					// no location permission: reported as no fix
				}
				BDLocation location = l == null ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE)
						: new BDLocation(l.getLatitude(), l.getLongitude());
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** Stops locating: a fix not yet delivered reaches no listener. */
	public void stop() {
		handler.removeCallbacks(fix);
	}
}
