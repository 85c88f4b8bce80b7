/*
 * Tests how notifications are pulled, stored, scheduled, shown within their limits and opened on a
 * click. Results are read from the alarm manager's shadow, the notification manager and the
 * notification table. clock() shifts the default time zone so that local time reads 12:30 on a
 * chosen day. at() derives expected trigger seconds from that same clock, and when() turns alarms
 * into "seconds/interval days" strings for comparison. Server notification data is edited in place
 * before a pull, and the zone is restored after each test.
 */
package com.app.pokktsdk.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.app.pokktsdk.SdkTestBase;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.TellalinStorage;
import com.calrenor.stubs.Host;
import com.calrenor.stubs.StubServer;
import com.calrenor.thapster.android.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NotificationService pulls, stores and schedules notifications, shows the due ones within the
 * limits and opens the app on a click; then the scheduler's alarm times. The clock is set through the
 * default time zone: local time is 12:30 on a day that the test picks.
 */
public class NotificationTest extends SdkTestBase {

	/**
	 * Captures the zone at construction so zoneBack can restore it and a shifted clock does not
	 * leak into other tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationService service;
	private Calendar now;

	@Before
	public void startService() {
		// A new service is built for each test. Tests drive it by calling onHandleIntent directly.
		service = Robolectric.buildService(NotificationService.class).create().get();
	}

	@After
	public void zoneBack() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void pullStoresAndSchedulesDueOnesShowMonthlyRepeatsAndClickOpensApp() {
		now = clock(NotificationTest::midMonth);
		// The third served notification gets today's date at 18:00, which is later than the 12:30
		// clock, so it is due today.
		notifications().get(2).put("dates", Integer.toString(now.get(Calendar.DAY_OF_MONTH)));
		notifications().get(2).put("hour", "18");
		init(config());
		ScheduledAlarm pull = alarm("com.app.pokktsdk.PULL_NOTIFICATION");
		// The pull alarm repeats hourly. Its saved intent is passed to the service to run one
		// pull.
		assertEquals(AlarmManager.INTERVAL_HOUR, pull.interval);
		service.onHandleIntent(shadowOf(pull.operation).getSavedIntent());
		assertEquals("thapster-android", server.last("getNotifications").param("app_id"));
		assertTrue(Host.idleUntil(() -> alarm("101") != null, 10000));
		assertEquals("[101, 102, 103]", stored("notification_id").toString());
		assertTrue(new File(stored("image_local_path").get(0)).isFile());
		// 101 first fires tomorrow at 10:00 and repeats daily. 103 fires today at 18:00 with no
		// repeat interval. 104 gets no alarm.
		assertEquals(at(Calendar.DATE, 1, 10) + "/1", when("101"));
		assertEquals(at(Calendar.DATE, 0, 18) + "/0", when("103"));
		assertNotNull(alarm("102"));
		assertNull(alarm("104"));

		fire("101");
		fire("103");
		Notification shown = shadowOf(notificationManager()).getNotification(101);
		assertEquals("Daily bonus", shown.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
		// After 103 fires, it is rescheduled one month ahead at 18:00.
		assertEquals(at(Calendar.MONTH, 1, 18) + "/0", when("103"));

		Intent click = shadowOf(shadowOf(notificationManager()).getNotification(103).contentIntent).getSavedIntent();
		service.onHandleIntent(click);
		// In this state the click starts no activity. Once the app's process is listed at cached
		// importance, the same click starts MainActivity.
		assertNull(shadowOf(app).getNextStartedActivity());
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, new String[]{app.getPackageName()});
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
		service.onHandleIntent(click);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Four events are expected, so the wait is on the count.
		assertTrue(Host.idleUntil(() -> server.requests("notification/event").size() == 4, 10000));
		List<String> events = new ArrayList<>();
		for (StubServer.Request event : server.requests("notification/event")) {
			events.add(event.param("event_type") + ":" + event.param("notification_id"));
		}
		Collections.sort(events);
		// Sorted so the order the requests arrived in does not matter. The list holds one event
		// each for 101 and 103 from firing, and two for 103 from the two clicks.
		assertEquals("[1:101, 1:103, 2:103, 2:103]", events.toString());
	}

	@Test
	public void repullDeletesWhatTheServerDroppedAndReschedulesWhatChanged() {
		now = clock(NotificationTest::midMonth);
		init(config());
		Intent pull = shadowOf(alarm("com.app.pokktsdk.PULL_NOTIFICATION").operation).getSavedIntent();
		service.onHandleIntent(pull);
		assertTrue(Host.idleUntil(() -> alarm("101") != null, 10000));
		// 101's alarm is cancelled so the repull can be seen to schedule it again.
		alarmManager().cancel(alarm("101").operation);
		// Removing the second entry drops 102. Giving the first a new header and insert time marks
		// it as changed.
		notifications().remove(1);
		notifications().get(0).put("header", "Double bonus");
		notifications().get(0).put("insertdatetime", "2024-02-01 09:00:00");

		service.onHandleIntent(pull);
		assertEquals("[101, 103]", stored("notification_id").toString());
		assertEquals("[Double bonus, Monthly chest]", stored("header").toString());
		assertNull(alarm("102"));
		assertEquals(at(Calendar.DATE, 1, 10) + "/1", when("101"));
	}

	@Test
	public void seventhInAnHourAndSixtySecondInADayHeldBack() throws Exception {
		// Any day fits, so the clock is today at 12:30.
		now = clock(c -> true);
		DbManager.addOrUpdateNotification(activity, notification("7", "daily", "1", "", "", 9));
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			shown.append(show("7") ? '+' : '-');
		}
		// Six notifications show within the hour and the seventh is held back.
		assertEquals("++++++-", shown.toString());

		Store store = TellalinStorage.getStore(activity);
		// A last hour of 11 against the 12:30 clock starts a new hour, which resets the hourly
		// block. With the daily count at 59, the 60th show still passes. After the hour is reset
		// again, the next show is held back by the daily limit.
		store.setLastHour(11);
		store.setDailyCount(59);
		assertTrue(show("7"));
		store.setLastHour(11);
		assertFalse(show("7"));
	}

	@Test
	public void dailyOneTimeAndMonthlyAlarmsAtTheirDayAndHour() {
		now = clock(NotificationTest::midMonth);
		String today = Integer.toString(now.get(Calendar.DAY_OF_MONTH));
		// midMonth keeps the day between 5 and 24, so the days 3 ahead and 3 back stay within the
		// same month.
		String in3Days = Integer.toString(now.get(Calendar.DAY_OF_MONTH) + 3);
		String before3Days = Integer.toString(now.get(Calendar.DAY_OF_MONTH) - 3);
		NotificationScheduler scheduler = new NotificationScheduler(activity);
		scheduler.scheduleNotification(notification("1", "Daily", "1", "", "", 18));
		scheduler.scheduleNotification(notification("2", "daily", "2", "", "", 9));
		scheduler.scheduleNotification(notification("3", "", "", today, "", 18));
		scheduler.scheduleNotification(notification("4", "", "", in3Days, "", 9));
		scheduler.scheduleNotification(notification("5", "", "", today, "", 9));
		scheduler.scheduleNotification(notification("6", "monthly", "1", in3Days, "", 9));
		scheduler.scheduleNotification(notification("7", "monthly", "1", today, "", 9));
		scheduler.scheduleNotification(notification("8", "monthly", "1", before3Days, "", 9));
		scheduler.scheduleNotification(notification("9", "monthly", "1", in3Days + "," + before3Days, "", 9));
		// The month offset to next January is 12 minus the zero-based month. For example, in June
		// (month 5) it is 7.
		String toJanuary = Integer.toString(12 - now.get(Calendar.MONTH));
		scheduler.scheduleNotification(notification("10", "monthly", toJanuary, before3Days, "", 9));
		scheduler.scheduleRepeatNextMonth(notification("11", "monthly", toJanuary, today, "", 9), today);
		// Daily at 18:00 (also spelled "Daily") fires today with a 1-day interval. Daily at 9:00
		// with frequency 2 has already passed, so it fires in 2 days with a 2-day interval. A
		// one-time alarm today at 9:00 has passed, so id 5 gets no alarm.
		assertEquals(at(Calendar.DATE, 0, 18) + "/1", when("1"));
		assertEquals(at(Calendar.DATE, 2, 9) + "/2", when("2"));
		assertEquals(at(Calendar.DATE, 0, 18) + "/0", when("3"));
		assertEquals(at(Calendar.DATE, 3, 9) + "/0", when("4"));
		assertNull(alarm("5"));
		assertEquals(at(Calendar.DATE, 3, 9) + "/0", when("6"));
		// Monthly today at 9:00 has passed, so it moves one month ahead. A date 3 days back lands
		// 3 days before that same point next month.
		assertEquals(at(Calendar.MONTH, 1, 9) + "/0", when("7"));
		assertEquals(at(Calendar.MONTH, 1, 9) - 3 * 24 * 3600 + "/0", when("8"));
		assertEquals(at(Calendar.DATE, 3, 9) + "/0," + (at(Calendar.MONTH, 1, 9) - 3 * 24 * 3600) + "/0", when("9"));
		assertEquals(at(Calendar.MONTH, 12 - now.get(Calendar.MONTH), 9) - 3 * 24 * 3600 + "/0", when("10"));
		assertEquals(at(Calendar.MONTH, 12 - now.get(Calendar.MONTH), 9) + "/0", when("11"));

		// There are 11 alarms before this point, since id 5 has none and id 9 has two.
		// Rescheduling id 1 replaces its alarm, and cancelling ids 2 and 9 removes all three of
		// theirs, which leaves 8.
		scheduler.scheduleNotification(notification("1", "daily", "1", "", "", 20));
		scheduler.cancelScheduledNotifications("2");
		scheduler.cancelScheduledNotifications("9");
		assertEquals(at(Calendar.DATE, 0, 20) + "/1", when("1"));
		assertNull(alarm("2"));
		assertNull(alarm("9"));
		assertEquals(8, shadowOf(alarmManager()).getScheduledAlarms().size());
	}

	@Test
	public void weeklyAlarmsOnTheirWeekdayEveryFrequencyWeeks() {
		// The clock is set to a Wednesday at 12:30.
		now = clock(c -> c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
		NotificationScheduler scheduler = new NotificationScheduler(activity);
		scheduler.scheduleNotification(notification("1", "weekly", "1", "", "friday", 9));
		scheduler.scheduleNotification(notification("2", "Weekly", "2", "", "monday", 9));
		scheduler.scheduleNotification(notification("3", "weekly", "1", "", "wednesday", 9));
		scheduler.scheduleNotification(notification("4", "weekly", "1", "", "wednesday", 18));
		scheduler.scheduleNotification(notification("5", "weekly", "1", "", "monday,friday", 9));
		// Friday is 2 days ahead. Monday with frequency 2 comes 12 days ahead (5 + 7) and repeats
		// every 14 days. Wednesday at 9:00 has passed, so it moves a week ahead, while Wednesday
		// at 18:00 is still today.
		assertEquals(at(Calendar.DATE, 2, 9) + "/7", when("1"));
		assertEquals(at(Calendar.DATE, 12, 9) + "/14", when("2"));
		assertEquals(at(Calendar.DATE, 7, 9) + "/7", when("3"));
		assertEquals(at(Calendar.DATE, 0, 18) + "/7", when("4"));
		assertEquals(at(Calendar.DATE, 2, 9) + "/7," + at(Calendar.DATE, 5, 9) + "/7", when("5"));
	}

	private static boolean midMonth(Calendar c) {
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Days 5 to 24 leave room to add or subtract 3 days without leaving the month.
		return day >= 5 && day <= 24;
	}

	/** Sets the default zone so that local time is now 12:30 on the nearest day (within 24) that fits. */
	private static Calendar clock(Predicate<Calendar> fits) {
		long millis = System.currentTimeMillis();
		// Tries day offsets 0, -1, +1, -2, +2 and so on up to +24, and keeps the first day that
		// fits.
		for (int i = 0; i <= 48; i++) {
			Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			day.setTimeInMillis(millis);
			day.add(Calendar.DATE, (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2));
			day.set(Calendar.HOUR_OF_DAY, 12);
			day.set(Calendar.MINUTE, 30);
			day.set(Calendar.SECOND, 0);
			if (fits.test(day)) {
				// The zone offset is the UTC 12:30 of the chosen day minus now, so local now reads
				// 12:30 on that day. For example, with now at 08:00 UTC and the same day chosen,
				// the offset is +4.5 h. At most about 24.5 days of millis still fits in an int.
				TimeZone.setDefault(new SimpleTimeZone((int) (day.getTimeInMillis() - millis), "Clock"));
				return Calendar.getInstance();
			}
		}
		throw new AssertionError("no day fits");
	}

	/** The local time (in seconds) the amount of days or months from now, at the hour sharp. */
	private long at(int field, int amount, int hour) {
		Calendar c = (Calendar) now.clone();
		c.add(field, amount);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Returns seconds, to match when(), which divides trigger millis by 1000.
		return c.getTimeInMillis() / 1000;
	}

	/** "trigger seconds/interval days" of each alarm set for the notification, in time order. */
	private String when(String id) {
		List<String> times = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (id.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_ID"))) {
				// The interval is given in whole days, and it is 0 for a one-shot alarm.
				times.add(alarm.triggerAtTime / 1000 + "/" + alarm.interval / AlarmManager.INTERVAL_DAY);
			}
		}
		Collections.sort(times);
		return times.isEmpty() ? "none" : String.join(",", times);
	}

	/** The alarm for a notification id, or for an action. */
	private ScheduledAlarm alarm(String idOrAction) {
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Returns the first alarm whose NOTIFICATION_ID extra or intent action equals the
			// argument.
			if (idOrAction.equals(intent.getStringExtra("NOTIFICATION_ID")) || idOrAction.equals(intent.getAction())) {
				return alarm;
			}
		}
		return null;
	}

	private void fire(String id) {
		service.onHandleIntent(shadowOf(alarm(id).operation).getSavedIntent());
	}

	/** Hands the service a due alarm for the notification; whether it was shown. */
	private boolean show(String id) {
		notificationManager().cancelAll();
		// Uses the same action and extra that a scheduled alarm carries.
		service.onHandleIntent(new Intent(app, NotificationService.class).setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION")
				.putExtra("NOTIFICATION_ID", id));
		// cancelAll ran just before the call, so any notification now present was shown by this
		// call.
		return shadowOf(notificationManager()).size() > 0;
	}

	private List<String> stored(String column) {
		List<String> values = new ArrayList<>();
		DataBase db = new DataBase(app).open();
		// Rows are ordered by notification_id.
		try (Cursor c = db.query(DataBase.TABLE_NOTIFICATION, DataBase.INT_NOTIFICATION, null, null, null, null, "notification_id")) {
			while (c.moveToNext()) {
				values.add(c.getString(c.getColumnIndex(column)));
			}
		} finally {
			db.close();
		}
		return values;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> notifications() {
		return (List<Map<String, Object>>) server.data("notifications");
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static PokktNotification notification(String id, String repeatBy, String frequency, String dates, String days, int hour) {
		PokktNotification n = new PokktNotification();
		n.setId(id);
		n.setHeader("Notification " + id);
		n.setBody("Body");
		n.setRepeatBy(repeatBy);
		n.setFrequency(frequency);
		n.setDates(dates);
		n.setDays(days);
		// The hour is stored as text, like the other fields.
		n.setHour(Integer.toString(hour));
		return n;
	}
}
