/*
 * Formats dates with fixed patterns and maps day-of-week numbers to the character shown after the
 * word for week.
 */
package com.ixnelio.framework.kit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateKit {

	private static final String[] DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Calendar.DAY_OF_WEEK 的值(1 为星期日)转为"星期"后面的字
	 */
	public static String getDay(int dayOfWeek) {
		// dayOfWeek must be 1 to 7; 1 gives index 0, the Sunday entry, and values outside that
		// range throw.
		return DAYS[dayOfWeek - 1];
	}

	public static String getDateString(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 列表里的短时间，如 03-08 14:05 */
	public static String getShortTime(Date date) {
		return getDateString("MM-dd HH:mm", date);
	}

	/** 详情里的时间，如 2015-03-08 14:05 */
	public static String getSimpleDate(Date date) {
		return getDateString("yyyy-MM-dd HH:mm", date);
	}
}
