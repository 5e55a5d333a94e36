// Stand-in for Baidu's location SDK fix.
package com.baidu.location;

/**
 * Carries only latitude and longitude, unlike Baidu's fix, which holds far more.
 */
public class BDLocation {
	private double latitude;
	private double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
