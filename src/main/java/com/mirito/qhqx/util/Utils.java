/*
 * Stateless static helpers for showing data. The density and resource lookups read them from the
 * MyApplication instance, and the others work only on their arguments. The time and sample-size
 * helpers return a fallback instead of throwing: "" for a date that won't parse, and 1 when no
 * limit is given.
 */
package com.mirito.qhqx.util;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixnelio.framework.view.MyToast;
import com.mirito.qhqx.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * 请求失败（没有结果）时的提示
	 */
	public static void showError() {
		MyToast.show("获取数据失败，请检查网络");
	}

	/**
	 * 空值时清空文字
	 */
	public static void setText(TextView textView, String text) {
		textView.setText(TextUtils.isEmpty(text) ? "" : text);
	}

	public static int dip2px(float dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dip at density 1.5 gives 15.5,
		// which becomes 15, and 3dip gives 4.5 + 0.5 = 5.
		return (int) (dip * MyApplication.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 按图片名取drawable的id，没有时为0
	 */
	public static int getDrawableId(String name) {
		MyApplication app = MyApplication.getInstance();
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	/**
	 * yyyy-MM-dd HH:mm:ss 转为短时间：刚刚、N分钟前、N小时前，更早为 MM-dd HH:mm
	 */
	public static String getShortTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return "";
		}
		// The minutes are whole and truncated, so 59 seconds is still 0. A future time gives a
		// negative count, which also lands in the first branch.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			// Hours are truncated too, so 150 minutes shows as 2 hours.
			return minutes / 60 + "小时前";
		}
		// A day or more back shows as month, day and time, without the year.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 图片的缩放比例（2的幂），使像素数不超过maxNumOfPixels、最短边不小于minSideLength；-1为不限
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// This is the smallest whole factor whose square brings the pixel count under the cap:
		// 4000x3000 with a cap of 1,000,000 gives ceil(sqrt(12)) = 4.
		int size = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		if (minSideLength != -1) {
			// The shorter side over minSideLength caps the factor: with 3000 / 1000 the 4 from
			// above drops to 3.
			size = Math.min(size, (int) (Math.min(w, h) / minSideLength));
		}
		int sample = 1;
		// Rounds up to a power of two, so 3 becomes 4, and 0 or 1 stays 1.
		while (sample < size) {
			sample <<= 1;
		}
		return sample;
	}

}
