/*
 * Checks two bean formatters with fixed inputs: RealState reduces a full update timestamp to day
 * plus hour:minute, or to an empty string when it cannot be parsed, and FineForecast turns
 * hour:minute into an hour label and a day flag.
 */
package com.mirito.qhqx.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeFormatTest {

	@Test
	public void realStateUpdateTimeDropsYearAndMonth() {
		RealState state = new RealState();
		state.setUpdatetime("2026-12-05 14:30:00");
		assertEquals("5日 14:30", state.getFormattedUpdatetime());
		state.setUpdatetime("not a time");
		assertEquals("", state.getFormattedUpdatetime());
	}

	@Test
	public void fineForecastHourAndDayRange() {
		FineForecast forecast = new FineForecast();
		forecast.setTime("08:30");
		assertEquals("08时", forecast.getFormattedTime());
		assertTrue(forecast.isDay());
		// 18:00 is night but 07:00 and 08:30 are day, so the day range takes in hour 07 and stops
		// before hour 18.
		forecast.setTime("18:00");
		assertFalse(forecast.isDay());
		forecast.setTime("07:00");
		assertTrue(forecast.isDay());
	}
}
