// Stand-in for the device location client: hands each request on to Android's own
// LocationManager (the last known GPS fix when the options open GPS, else the last known network
// fix) and delivers the result on the main thread to the registered listeners, as BDLocation type
// 61 (GPS), 161 (network) or 62 (no fix). A client stopped before delivery delivers nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
	}

	public void requestLocation() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mStarted) {
					BDLocation location = locate();
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = 161;
		try {
			if (mOption.openGps) {
				fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = 61;
			}
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = 161;
			}
		} catch (SecurityException e) {
			// 没有定位权限：按无结果处理
		}
		return fix == null ? new BDLocation(62, 0, 0)
				: new BDLocation(type, fix.getLatitude(), fix.getLongitude());
	}
}
