// Stand-in for a location result: its type code (61 GPS fix, 161 network fix, 62 no fix) and
// coordinates.
package com.baidu.location;

public class BDLocation {

	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;

	BDLocation(int locType, double latitude, double longitude) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
