/*
 * Checks DateUtils' two differences between dates, on which offer expiry rests. diffInDays gives a
 * whole-day count and diffInParts gives years, months and days. Both are expected to give the same
 * result whichever argument comes first.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.util.DateUtils;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** util.DateUtils: the day counts that offer expiry rests on (plain JUnit). */
public class DateUtilsTest {

	/**
	 * Takes a 1-based month and converts it to Calendar's 0-based month; every date is fixed at
	 * 13:30.
	 */
	private static Date day(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day, 13, 30).getTime();
	}

	@Test
	public void differencesAreCountedFromTheEarlierDate() {
		assertEquals(30, DateUtils.diffInDays(day(2023, 3, 1), day(2023, 3, 31)));
		assertEquals(3, DateUtils.diffInDays(day(2022, 12, 30), day(2023, 1, 2)));
		assertEquals(3, DateUtils.diffInDays(day(2023, 1, 2), day(2022, 12, 30)));
		// The span crosses 2020, a leap year, so 366 + 1 gives 367.
		assertEquals(367, DateUtils.diffInDays(day(2019, 12, 31), day(2021, 1, 1)));
		// 13:30 on May 5 and 00:01 on the same day are under a day apart, so the count is 0.
		assertEquals(0, DateUtils.diffInDays(day(2023, 5, 5), new GregorianCalendar(2023, 4, 5, 0, 1).getTime()));
		// From 2023-01-10 to 2024-03-15 is 1 year, 2 months and 5 days. From 2022-01-20 to
		// 2023-01-05 is 11 months to Dec 20, plus 16 days.
		assertArrayEquals(new int[]{1, 2, 5}, DateUtils.diffInParts(day(2023, 1, 10), day(2024, 3, 15)));
		assertArrayEquals(new int[]{1, 2, 5}, DateUtils.diffInParts(day(2024, 3, 15), day(2023, 1, 10)));
		assertArrayEquals(new int[]{0, 0, 1}, DateUtils.diffInParts(day(2023, 1, 31), day(2023, 2, 1)));
		assertArrayEquals(new int[]{0, 11, 16}, DateUtils.diffInParts(day(2022, 1, 20), day(2023, 1, 5)));
	}
}
