/*
 * Shows the splash layout while the Baidu location client writes the current position into
 * Session, and closes the screen after a fixed delay. onCreate starts location updates, schedules
 * Shandler on the handler for 3000 ms, and makes the first sendMsg call. Shandler makes the second
 * call, either directly or from a new thread when networkState is true. That second sendMsg call
 * sends the message whose handling finishes the activity.
 */
package com.quavavel.shanpai;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.MyActivity;
import com.common.Session;

public class SplashActivity extends MyActivity {
	/**
	 * Counter for sendMsg. It starts at 1, so the first call raises it to 2, and every call after
	 * that sends the close message.
	 */
	private int status = 1;
	public BDLocationListener myListener = new MyLocationListener();
	private LocationClient mlLocationClient;
	private double latitude=0;//经纬度;
	private double longitude=0;//经纬度;
	/**
	 * Created with the activity on the main thread, so handleMessage and the posted Shandler both
	 * run there. handleMessage only receives the message sent by sendMsg.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.d("ShanPai", "come to next activity");
			finish();
		}
	};
	 Runnable runLogin = new Runnable() {
			public void run() {
					sendMsg();
			}
		};
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		
		 mlLocationClient = new LocationClient(getApplicationContext());
			mlLocationClient.registerLocationListener(myListener);
			
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setCoorType("gcj02");
			option.setPriority(2);

			option.setProdName("LocationDemo");// 设置产品线名称。用于区分定位sdk产品
			
			mlLocationClient.setLocOption(option);
			
			mlLocationClient.start();// 开启定位
			
		// Scheduled before the first sendMsg, so the close message cannot go out until about 3000
		// ms have passed.
		handler.postDelayed(new Shandler() ,3000);
		sendMsg();
	}
	 class Shandler implements Runnable {

			@Override
			public void run() {
				if (networkState) {
					
					Thread thread = new Thread(
							runLogin);
					thread.start();
				} else {
					sendMsg();
				}

			}

		}
	// 第二次调用时才关闭启动页
	private synchronized void sendMsg(){
		if(status<2){
			status++;
		}else{
			handler.sendEmptyMessage(1);
		}
	}
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				
				sb.append(location.getLatitude());// 纬度

				sb.append(location.getLongitude());// 经度

				Log.d("nimei", "...经纬度是...."+ location.getLatitude()+location.getLongitude());
				// Each non-null fix overwrites the stored coordinates. A null location leaves
				// Session unchanged.
				latitude=location.getLatitude();
				longitude=location.getLongitude();
				Session.setLat(latitude);
				Session.setLon(longitude);
			}
		}

			@Override
			public void onReceivePoi(BDLocation arg0) {
				
			}
	}

	@Override
	protected void onDestroy() {
		// 停止定位
		mlLocationClient.stop();
		super.onDestroy();
	}
}
