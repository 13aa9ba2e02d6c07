/*
 * Holds the process-wide application instance and, on creation, sets up the image loader and
 * starts location. Each valid fix updates the static latitude and longitude and, when the home
 * screen's location fragment has a view, tells it to look up the nearest station again. The class
 * also offers a network check, a dialog that leads to the system wireless settings, and the
 * manifest version name.
 */
package com.mirito.qhqx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.mirito.qhqx.common.BDLocationManager;
import com.mirito.qhqx.ui.home.NewHomeFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	/**
	 * Set in onCreate. getDisplayMetrics and the framework helpers that call getInstance depend on
	 * it, so they fail if used before the application is created.
	 */
	private static MyApplication mInstance;

	// 最近一次有效定位的经纬度，没有定位时为0
	private static double mLat;
	private static double mLon;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// 图片加载：内存和磁盘缓存
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Must run before any ImageLoader display call elsewhere in the app; the options turn on
		// memory and disk caching by default.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());

		// 定位，只保留有效的结果
		BDLocationManager.initLocationClient(this);
		BDLocationManager.refreshLocation(new BDLocationManager.OnLocationReceivedListener() {

			@Override
			public void onLocationReceived(BDLocation location) {
				// Invalid fixes are ignored, so the stored coordinates keep the last good values.
				if (BDLocationManager.isValidLocation(location)) {
					mLat = location.getLatitude();
					mLon = location.getLongitude();
					// 定位页面已显示时，按新的定位重新查找最近站点
					NewHomeFragment home = NewHomeFragment.getInstance();
					// Each check guards one null step: the home fragment may not exist yet, and
					// either view is null while it is not created.
					if (home != null && home.getView() != null && home.getLocFragment().getView() != null) {
						home.getLocFragment().refreshLocationStation();
					}
				}
			}
		});
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	public static double getLat() {
		return mLat;
	}

	public static double getLon() {
		return mLon;
	}

	public static DisplayMetrics getDisplayMetrics() {
		// Depends on mInstance having been set in onCreate.
		return mInstance.getResources().getDisplayMetrics();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is reported but not connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 提示网络不可用，可进入系统设置
	 */
	public void showNetworkDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("网络不可用")
				.setMessage("当前网络不可用，是否设置网络？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings from the calling activity; the
						// negative button only dismisses the dialog.
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 清单中的版本名
	 */
	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string instead of throwing when the package lookup fails.
			return "";
		}
	}

}
