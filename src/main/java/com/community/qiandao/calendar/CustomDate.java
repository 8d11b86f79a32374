/*
 * A mutable year, month and day triple. The no-argument constructor fills it from the device's
 * current date in the default time zone.
 */
package com.community.qiandao.calendar;

import java.util.Calendar;

/**
 * A calendar day; month runs from 1 to 12.
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Today.
	 */
	public CustomDate() {
		Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to keep the 1 to 12 range.
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
	}
}
