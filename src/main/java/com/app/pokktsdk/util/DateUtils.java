package com.app.pokktsdk.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
	/**
	 * Compares two dates and returns the difference in an int[3] array.
	 * @param from The start date
	 * @param to The end date
	 * @return An int[3] array inclusive of:
	 *         int[0] - the number of difference in years
	 *         int[1] - the number of difference in months
	 *         int[2] - the number of difference in days
	 */
	public static int[] diffInParts(Date from, 
			Date to) {
		
		// check ordering
		if (to.before(from)) {
			// Swapping the arguments means the result is always measured from the earlier date.
			return diffInParts(to, from);
		}
		
		// generate two calendars
		Calendar fromCalendar = Calendar.getInstance(); 
		fromCalendar.setTime(from);
		int fromY = fromCalendar.get(Calendar.YEAR);
		int fromM = fromCalendar.get(Calendar.MONTH);
		int fromD = fromCalendar.get(Calendar.DAY_OF_MONTH);
		
		Calendar toCalendar = Calendar.getInstance(); 
		toCalendar.setTime(to);
		int toY = toCalendar.get(Calendar.YEAR);
		int toM = toCalendar.get(Calendar.MONTH);
		int toD = toCalendar.get(Calendar.DAY_OF_MONTH);
		
		// A month counts once its day is reached; the days left are counted from there.
		int months = (toY - fromY) * 12 + toM - fromM - (toD < fromD ? 1 : 0);
		fromCalendar.add(Calendar.MONTH, months);
		return new int[]{months / 12, months % 12, diffInDays(fromCalendar.getTime(), to)};
	}
	
	public static int diffInDays(Date from, 
			Date to) {
		
		// check ordering
		if (to.before(from)) {
			return diffInDays(to, from);
		}
		
		// generate two calendars
		Calendar fromCalendar = Calendar.getInstance(); 
		fromCalendar.setTime(from);
		int fromY = fromCalendar.get(Calendar.YEAR);
		int fromD = fromCalendar.get(Calendar.DAY_OF_YEAR);
		
		Calendar toCalendar = Calendar.getInstance(); 
		toCalendar.setTime(to);
		int toY = toCalendar.get(Calendar.YEAR);
		int toD = toCalendar.get(Calendar.DAY_OF_YEAR);
		
		// Day-of-year differences can be negative and are balanced out by the year term.
		int days = toD - fromD;
		for (int year = fromY; year < toY; year++) {
			days += new GregorianCalendar().isLeapYear(year) ? 366 : 365;
		}
		return days;
	}
}
