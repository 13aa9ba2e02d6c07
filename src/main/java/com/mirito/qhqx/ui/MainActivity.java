/*
 * Hosts the app's sections as fragments behind a left sliding menu and switches between them
 * through FragmentHelper, which keys each fragment by a string tag. Menu taps, the start-page
 * extra, child fragments calling back through OnChildCallbackListener, and the back key all lead
 * to switchFragment or backHome, which build an Intent naming the fragment class together with its
 * arguments. Several sections need a cached user; without one, LoginActivity opens instead and the
 * current fragment stays. On creation the screen also registers a push tag, retrying once a minute
 * while registration times out, and checks for an app update.
 */
package com.mirito.qhqx.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixnelio.framework.log.Logger;
import com.mirito.qhqx.MyApplication;
import com.mirito.qhqx.R;
import com.mirito.qhqx.bean.Station;
import com.mirito.qhqx.cache.CacheCenter;
import com.mirito.qhqx.http.ServiceCenter;
import com.mirito.qhqx.ui.advice.NewAdviceFragment;
import com.mirito.qhqx.ui.forecast.NewForecastAllFragment;
import com.mirito.qhqx.ui.gis.GISFragment;
import com.mirito.qhqx.ui.home.NewHomeFragment;
import com.mirito.qhqx.ui.index.NewIndexFragment;
import com.mirito.qhqx.ui.realtime.NewRealtimeFragment;
import com.mirito.qhqx.ui.setting.SettingsFragment;
import com.mirito.qhqx.ui.thread.ThreadFragment;
import com.mirito.qhqx.ui.weibo.NewWeiboFragment;
import com.mirito.update.AutoUpdate;
import com.slidingmenu.lib.SlidingMenu;

import java.util.LinkedHashSet;
import java.util.Set;

public class MainActivity extends FragmentActivity implements
		OnChildCallbackListener {
	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * The start-page extra holds a menu view id, because switchFragment is keyed on R.id values; 0
	 * means no start page was given.
	 */
	public static final String EXTRA_START_PAGE = "com.mirito.qhqx.startpage";
	public static final String EXTRA_START_ISALERT = "com.mirito.qhqx.isalert";
	/**
	 * These tags name fragments inside FragmentHelper; isAtHome compares the current tag with
	 * TAG_HOME.
	 */
	public static final String TAG_HOME = "com.mirito.qhqx.home";
	public static final String TAG_CLOUD = "com.mirito.qhqx.cloud";
	public static final String TAG_ALERT = "com.mirito.qhqx.alert";
	public static final String TAG_FORECAST = "com.mirito.qhqx.forecast";
	public static final String TAG_RADAR = "com.mirito.qhqx.radar";
	public static final String TAG_ADVICE = "com.mirito.qhqx.advice";
	public static final String TAG_THUNDER = "com.mirito.qhqx.thunder";
	public static final String TAG_INDEX = "com.mirito.qhqx.index";
	public static final String TAG_REALTIME = "com.mirito.qhqx.realtime";
	public static final String TAG_SETTINGS = "com.mirito.qhqx.settings";
	public static final String TAG_WEIBO = "com.mirito.qhqx.weibo";
	public static final String TAG_GIS = "om.mirito.qhqx.gis";
	public static final String TAG_STATISTICS = "com.mirito.qhqx.statistics";
	private SlidingMenu mSlidingMenu;
	private FragmentHelper mFmHelper;
	private AlertDialog mQuitDialog;
	private Animation mBtnClickAnim;
	/**
	 * Set from the launch intent and cleared on every menu tap, so only a navigation made before
	 * the first tap passes true to the advice section.
	 */
	public Boolean isAlert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerJPushTag();

		mBtnClickAnim = AnimationUtils.loadAnimation(this,
				R.anim.scaleup_fadeout);
		initDialogs();
		initSlidingMenu();

		mFmHelper = new FragmentHelper(this, getSupportFragmentManager(),
				android.R.id.content);
		// isAlert is read before the first switch so that an initial page of menu_advice receives
		// it.
		isAlert=getIntent().getBooleanExtra(EXTRA_START_ISALERT, false);
		// On a fresh start the page comes from the intent; after recreation FragmentHelper
		// restores the state saved in onSaveInstanceState instead of switching again.
		if (savedInstanceState == null) {
			int initPage = getIntent().getIntExtra(EXTRA_START_PAGE, 0);
			// An id of 0 goes straight home; an id not handled by the switch makes switchFragment
			// return false, which also falls back to home.
			if (initPage == 0 || !switchFragment(initPage)) {
				backHome(false);
			}
		} else {
			mFmHelper.restoreFromBundle(savedInstanceState);
		}

		// version update
		AutoUpdate update = new AutoUpdate(this, false, true,
				getString(R.string.app_name));
		update.check("http://weather-service.example:8081/ANDROID_NEWEST_VERSION.txt");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Checked in every onStart, so the network dialog appears again each time the activity
		// returns to the foreground while offline.
		if (!MyApplication.getInstance().isNetworkAvailable()) {
			MyApplication.getInstance().showNetworkDialog(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreFromBundle in onCreate, which reads this state back.
		mFmHelper.saveStateSimple(outState);
	}

	private void initSlidingMenu() {
		SlidingMenu sm = new SlidingMenu(this);
		sm.setMode(SlidingMenu.LEFT);
		sm.setMenu(R.layout.main_menu);
		// With TOUCHMODE_NONE, swiping the content does not open the menu; it opens only through
		// the menu button, the menu key or toggle().
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setShadowDrawable(R.drawable.menu_shadow);
		sm.setShadowWidthRes(R.dimen.menu_shadow_width);
		sm.setBehindOffsetRes(R.dimen.menu_offset);
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.35f);
		// SLIDING_CONTENT makes the content view slide; the fragments are placed in
		// android.R.id.content, which the helper uses as its container.
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		this.mSlidingMenu = sm;
	}

	private void initDialogs() {
		// Built once here and shown by onBackPressed when back is pressed on the home page.
		mQuitDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_prompt)
				.setMessage(R.string.dialog_quit)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
						}).setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.create();
	}

	@Override
	public void onMenuButtonClick() {
		mSlidingMenu.toggle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean isAtHome() {
		// Relies on FragmentHelper reporting the tag it last switched to.
		return TAG_HOME.equals(mFmHelper.getCurrentFragmentId());
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu, then returns to home from any other section, and asks to
		// quit only when already at home.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else if (!isAtHome()) {
			backHome(true);
		} else {
			mQuitDialog.show();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the sliding menu, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mSlidingMenu.toggle();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Passing true uses a fade transition, as the back key does; the start page and the menu entry
	 * switch without one.
	 */
	public void backHome(boolean animation) {
		Intent intent = new Intent(this, NewHomeFragment.class);
		if (animation) {
			mFmHelper.switchFragment(TAG_HOME, intent,
					FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		} else {
			mFmHelper.switchFragment(TAG_HOME, intent);
		}
	}

	/**
	 * The tapped view's id picks the section; the menu is toggled closed after the switch, and the
	 * button plays the scale-and-fade animation.
	 */
	public void onMenuClick(View v) {
		isAlert=false;
		switchFragment(v.getId());
		v.startAnimation(mBtnClickAnim);
		mSlidingMenu.toggle();
	}

	/**
	 * Returns false only for ids the switch does not handle; it still returns true when a
	 * logged-out user is sent to LoginActivity instead of the section.
	 */
	private boolean switchFragment(int id) {
		boolean switched = true;
		switch (id) {
		case R.id.menu_home: {
			backHome(false);
		}
			break;
		case R.id.menu_forecast: {
			Intent intent = new Intent(this, NewForecastAllFragment.class);
			mFmHelper.switchFragment(TAG_FORECAST, intent);
			// The cast depends on the forecast fragment being current right after the switch;
			// entering from the menu always resets its status to CLOSED.
			NewForecastAllFragment forecast = (NewForecastAllFragment) mFmHelper
					.getCurrentFragment();
			forecast.setStatus(NewForecastAllFragment.CLOSED);
			
		}
			break;
		case R.id.menu_gis: {
			Intent intent = new Intent(this, GISFragment.class);
			mFmHelper.switchFragment(TAG_GIS, intent);
		}
			break;
		case R.id.menu_advice: {
			Intent intent = new Intent(this, NewAdviceFragment.class);
			intent.putExtra(EXTRA_START_ISALERT, isAlert);
			mFmHelper.switchFragment(TAG_ADVICE, intent);
		}
			break;
		case R.id.menu_index: {
			Intent intent = new Intent(this, NewIndexFragment.class);
			mFmHelper.switchFragment(TAG_INDEX, intent);
		}
			break;
		case R.id.menu_alert: {
			Intent intent = new Intent(this, WebFragment.class);
			Bundle bundle = new Bundle();
			// WebFragment reads the page address from "url" and the bottom-bar flag from
			// "show_bottom" in the intent extras.
			bundle.putString("url", "http://alerts.example/Index/yj.html?winzoom=1");
			bundle.putBoolean("show_bottom", true);
			intent.putExtras(bundle);
			mFmHelper.switchFragment(TAG_ALERT, intent);
		}
			break;
		case R.id.menu_realtime: {
			Intent intent = new Intent(this, NewRealtimeFragment.class);
			mFmHelper.switchFragment(TAG_REALTIME, intent);
		}
			break;
		case R.id.menu_cloud: {
			// LoginActivity is started without asking for a result, so the section does not open
			// by itself after login; a later tap finds the cached user and opens it.
			if (CacheCenter.getUser() == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, WebFragment.class);
				Bundle bundle = new Bundle();
				// The cloud page URL is built from the uuid that LoginActivity cached.
				bundle.putString("url", ServiceCenter.getCloudUrl(CacheCenter.getUser().getUuid()));
				intent.putExtras(bundle);
				mFmHelper.switchFragment(TAG_CLOUD, intent);
			}
		}
			break;
		case R.id.menu_radar: {
			if (CacheCenter.getUser() == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, WebFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", ServiceCenter.getRadarUrl(CacheCenter.getUser().getUuid()));
				intent.putExtras(bundle);
				mFmHelper.switchFragment(TAG_RADAR, intent);
			}
		}
			break;
		case R.id.menu_stat: {
			Intent intent = new Intent(this, WebFragment.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://weather-service.example:8081/share/count/temp");
			bundle.putBoolean("show_bottom", true);
			intent.putExtras(bundle);
			mFmHelper.switchFragment(TAG_STATISTICS, intent);
		}
			break;
		case R.id.menu_decision: {
			if (CacheCenter.getUser() == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, WebFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",
						ServiceCenter.getPolicyUrl(CacheCenter.getUser().getUuid()));
				bundle.putBoolean("show_bottom", true);
				intent.putExtras(bundle);
				// This page is tagged with the WebFragment class name rather than a TAG constant.
				mFmHelper.switchFragment(WebFragment.class.getSimpleName(),
						intent);
			}
		}
			break;
		case R.id.menu_disaster: {
			Intent intent = new Intent(this, ThreadFragment.class);
			mFmHelper.switchFragment(ThreadFragment.class.getSimpleName(), intent);
		}
			break;
		case R.id.menu_thunder: {
			if (CacheCenter.getUser() == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, WebFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",ServiceCenter.getThunderUrl(CacheCenter.getUser().getUuid()));
				intent.putExtras(bundle);
				mFmHelper.switchFragment(TAG_THUNDER, intent);
			}
		}
			break;
		case R.id.menu_weibo: {
			Intent intent = new Intent(this, NewWeiboFragment.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://m.weibo.cn/u/1234567890");
			intent.putExtras(bundle);
			mFmHelper.switchFragment(TAG_WEIBO, intent);
		}
			break;
		case R.id.menu_settings: {
			Intent intent = new Intent(this, SettingsFragment.class);
			mFmHelper.switchFragment(TAG_SETTINGS, intent);
		}
			break;
		default:
			switched = false;
			break;
		}
		return switched;
	}

	@Override
	public void switchTo(String tag, Intent intent) {
		if (intent != null) {
			mFmHelper.switchFragment(tag, intent,
					FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
	}

	/**
	 * The fragment is configured only after the switch has made it current, so setStation and
	 * setStatus reach the forecast instance that is shown.
	 */
	public void goToForecast(Station station, boolean hasCtyOrProv,
			int statusOfForecastFragment) {
		Intent intent = new Intent(this, NewForecastAllFragment.class);
		mFmHelper.switchFragment(TAG_FORECAST, intent);
		NewForecastAllFragment forecast = (NewForecastAllFragment) mFmHelper
				.getCurrentFragment();
		forecast.setStation(station, hasCtyOrProv);
		forecast.setStatus(statusOfForecastFragment);
	}

	/**
	 * The what value for the delayed message that retries tag registration.
	 */
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Runs the retry of tag registration on the main thread; msg.obj carries the tag set from the
	 * callback that failed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_TAGS:
				Logger.d("push", "Set tags in handler.");
				// The alias is null, so only the tags are set.
				JPushInterface.setAliasAndTags(MainActivity.this, null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				Logger.i("push", "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * Code 0 is logged as success, code 6002 (logged as a timeout) schedules a retry after 60,000
	 * ms if the network is up, and any other code is only logged as an error.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag success";
				Logger.i("push", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Logger.i("push", logs);

				if (MyApplication.getInstance().isNetworkAvailable()) {
					// The retry uses this same callback, so each further timeout schedules another
					// retry one minute later.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Logger.i("push", "No network");
				}

				break;

			default:
				logs = "Failed with errorCode = " + code;
				Logger.e("push", logs);
			}
		}

	};

	/**
	 * Registers a single fixed tag at startup, using the callback above to handle the result.
	 */
	private void registerJPushTag() {
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("qhtq_warning");
		JPushInterface.setTags(this, tagSet, mTagsCallback);
	}

}
