/*
 * Keeps one shared, static location client and the most recent result. initLocationClient must run
 * first; until then refreshLocation and startLocation do nothing. refreshLocation stores the
 * listener, then either asks the running client again or starts it, and marks a request as in
 * flight. The callback clears that mark, caches the result, notifies the single stored listener,
 * and stops the client unless the listener requested again. getLocationOrWait returns the cached
 * result at once and only triggers a request when nothing is cached yet.
 */
package com.mirito.qhqx.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixnelio.framework.log.Logger;

public class BDLocationManager {

	public static final String TAG = "LocationManager";

	private static LocationClient mLocationClient;
	private static BDLocation mLocation;

	/**
	 * These are the only location type codes isValidLocation accepts. A null location or any other
	 * code counts as invalid.
	 */
	private static final int[] SUCCESS_CODES = { 61, 65, 66, 161 };

	private static boolean mIsLocating = false;

	public static void initLocationClient(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setProdName("aCitySZQX"); // 设置产品线名称
		mLocationClient.setLocOption(option);
	}

	public static BDLocation getLocation() {
		return mLocation;
	}

	public static interface OnLocationReceivedListener {

		void onLocationReceived(BDLocation location);
	}

	/**
	 * There is a single listener slot, so each new request replaces the earlier listener, and only
	 * the latest caller is notified.
	 */
	private static OnLocationReceivedListener mLocationReceivedListener = null;

	private static BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.i(TAG, "Location received. code=" + ((location != null) ? location.getLocType() : "null"));

			// Every result ends the request: the flag is cleared and, unless the listener asked again,
			// the client is stopped after the listener runs, so the next refresh starts it again.
			mIsLocating = false;

			mLocation = location;
			if (mLocationReceivedListener != null) {
				mLocationReceivedListener.onLocationReceived(mLocation);
			}

			if (!mIsLocating) {
				stopLocation();
			}
		}
	};

	/**
	 * The return value is null until a first result has been cached. When a result is already
	 * cached, the listener is not called at all.
	 */
	public static BDLocation getLocationOrWait(OnLocationReceivedListener listener) {
		if (mLocation == null) {
			if (mIsLocating) {
				mLocationReceivedListener = listener;
			} else {
				refreshLocation(listener);
			}
		}
		return mLocation;
	}

	public static void refreshLocation(OnLocationReceivedListener listener) {
		if (mLocationClient != null) {
			mLocationReceivedListener = listener;
			if (mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			} else {
				startLocation();
			}
			mIsLocating = true;
		}
	}

	public static void startLocation() {
		if (mLocationClient != null) {
			mLocationClient.start();
		}
	}

	public static void stopLocation() {
		mLocationClient.stop();
		Logger.i(TAG, "Location client stopped");
	}

	public static boolean isValidLocation(BDLocation location) {
		if (location != null) {
			int code = location.getLocType();
			for (int c : SUCCESS_CODES) {
				if (c == code) {
					return true;
				}
			}
		}
		return false;
	}

}
