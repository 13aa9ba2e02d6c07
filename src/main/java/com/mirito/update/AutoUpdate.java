/*
 * Checks for a newer release. check reads the first line of the URL on a background task. Back on
 * the UI thread, that line is compared segment by segment with the installed versionName, and a
 * dialog offers to open the app's market page when the line is newer. A failed fetch yields null,
 * and trimming it throws into the failure branch. The two flags decide whether the user can
 * dismiss the offer and whether up-to-date and failure results show a toast.
 */
package com.mirito.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mirito.qhqx.common.Const;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新检查: 从地址读取最新版本名(纯文本, 如"1.1"), 比已安装版本新时弹框提示更新
 */
public class AutoUpdate {
	private Activity mActivity;
	/** 已是最新或检查失败时也提示(手动检查时用) */
	private boolean mShowResult;
	/** 可以暂不更新 */
	private boolean mCancelable;
	private String mAppName;

	public AutoUpdate(Activity activity, boolean showResult, boolean cancelable, String appName) {
		mActivity = activity;
		mShowResult = showResult;
		mCancelable = cancelable;
		mAppName = appName;
	}

	public void check(String url) {
		new CheckTask().execute(url);
	}

	/** 按"."分段比较数字 */
	private static boolean isNewer(String newest, String current) {
		// Returns true only when newest is strictly greater. Missing segments count as 0, so 1.1
		// equals 1.1.0, while 1.10 beats 1.9 because 10 > 9. A segment that is not a number throws
		// NumberFormatException, and the caller reports that as a failed check.
		String[] a = newest.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private void showUpdateDialog(String version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setTitle(mAppName + "有新版本")
				.setMessage("发现新版本 " + version + "，是否更新？")
				.setCancelable(mCancelable)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The market URL prefix plus the package name opens this app's page.
							// If that fails, for example because no app handles the intent, a
							// toast shows instead.
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(Const.URL_FEEDBACK_MARKET + mActivity.getPackageName())));
						} catch (Exception e) {
							Toast.makeText(mActivity, "未找到应用市场", Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Without the cancel option the dialog offers only the update button, and
		// setCancelable(false) also stops the back key from closing it.
		if (mCancelable) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	class CheckTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// Ten-second connect and read limits stop a dead server from stalling the check; a
				// timeout ends as null.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				try {
					// Only the first line is the version, and an empty body gives null.
					return reader.readLine();
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String newest) {
			// The result arrives after the fetch, by which time the activity may be closing, so
			// nothing is shown then.
			if (mActivity.isFinishing()) {
				return;
			}
			try {
				String current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
				if (isNewer(newest.trim(), current)) {
					showUpdateDialog(newest.trim());
				} else if (mShowResult) {
					Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				if (mShowResult) {
					Toast.makeText(mActivity, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
