// Stand-in for the device location client: hands each request on to Android's own
// LocationManager and delivers the result on the main thread to the registered listeners, as
// BDLocation type 61 (GPS) or 161 (network). The last known fix (GPS first when the options open
// GPS, then network) is given at once; with none, the client waits for the device's next fix from
// the enabled providers; with no provider or no permission it gives type 62 (no fix). A client
// stopped before delivery delivers nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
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

	/** The device's next fix, while a request waits for one. */
	private final LocationListener mDeviceListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location fix) {
			deliver(toBDLocation(fix));
		}
	};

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
		locationManager().removeUpdates(mDeviceListener);
	}

	public void requestLocation() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mStarted) {
					BDLocation location = locate();
					if (location != null) {
						deliver(location);
					}
				}
			}
		});
	}

	private void deliver(BDLocation location) {
		if (mStarted) {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}

	private LocationManager locationManager() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The last known fix, or null while waiting for the next one. */
	private BDLocation locate() {
		LocationManager lm = locationManager();
		List<String> providers = new ArrayList<String>();
		if (mOption.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		try {
			for (String provider : providers) {
				Location fix = lm.getLastKnownLocation(provider);
				if (fix != null) {
					return toBDLocation(fix);
				}
			}
			boolean waiting = false;
			for (String provider : providers) {
				if (lm.isProviderEnabled(provider)) {
					lm.requestSingleUpdate(provider, mDeviceListener, Looper.getMainLooper());
					waiting = true;
				}
			}
			if (waiting) {
				return null;
			}
		} catch (SecurityException e) {
			// 没有定位权限：按无结果处理
		}
		return new BDLocation(62, 0, 0);
	}

	private static BDLocation toBDLocation(Location fix) {
		return new BDLocation(LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? 61 : 161,
				fix.getLatitude(), fix.getLongitude());
	}
}
