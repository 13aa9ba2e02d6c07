/*
 * Stand-in for the Baidu map SDK: the user's position shown on the map's location layer.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	final float accuracy;
	final double latitude;
	final double longitude;

	MyLocationData(float accuracy, double latitude, double longitude) {
		this.accuracy = accuracy;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * This builder keeps only accuracy, latitude and longitude; the Baidu SDK's builder also sets
	 * direction, speed and satellite count.
	 */
	public static class Builder {

		private float mAccuracy;
		private double mLatitude;
		private double mLongitude;

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mAccuracy, mLatitude, mLongitude);
		}
	}
}
