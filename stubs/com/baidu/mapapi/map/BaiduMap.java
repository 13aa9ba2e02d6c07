/*
 * Stand-in for the Baidu map renderer: keeps the overlays, the location data and the map status;
 * a move sets the status and is then reported to the listener as finished. Draws nothing.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {

		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	final List<Marker> mOverlays = new ArrayList<Marker>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnMapStatusChangeListener mListener;
	private MapStatus mStatus;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/** Kept only while the location layer is enabled. */
	public void setMyLocationData(MyLocationData data) {
		if (mMyLocationEnabled) {
			mMyLocationData = data;
		}
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the status at once; the move is reported on the main thread afterwards, to the
	 * listener set by then, as a map does when its animation ends.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mStatus = update.mStatus;
		final MapStatus status = mStatus;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onMapStatusChangeStart(status);
					mListener.onMapStatusChange(status);
					mListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.create(this);
		mOverlays.add(marker);
		return marker;
	}
}
