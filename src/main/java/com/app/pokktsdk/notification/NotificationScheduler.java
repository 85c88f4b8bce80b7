/*
 * Turns notification settings into AlarmManager alarms that start NotificationService with one of
 * two actions: a pull action, or a scheduling action that carries the notification id. The pull
 * alarm repeats inexactly every stored number of minutes. scheduleNotification reads a
 * notification's repeat type, hour, frequency and days or dates. It sets repeating alarms for
 * daily and weekly notifications, and single alarms for monthly dates and one-time dates;
 * scheduleRepeatNextMonth sets one monthly date again some months later. Each alarm is keyed by
 * the numeric id as request code plus intent data of the form id or id#day, and
 * cancelScheduledNotifications rebuilds those same pending intents to remove them.
 */
package com.app.pokktsdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.Calendar;

/**
 * Schedules alarm
 * Notification Frequency - Days
 * Notification Hour - Hours between 0 -24
 * Notification will be scheduled for the given hour. EG: If hour is 3  - notification will be displayed at 3:00 a.m .
 *
 */
public class NotificationScheduler
{
    /**
     * Context given to the constructor, used for every system service lookup, pending intent and
     * storage read in this class.
     */
    private Context context;
    public NotificationScheduler(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Pulling repeating notification from backend
     */
    public void scheduleNotificationPull()
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.app.pokktsdk.PULL_NOTIFICATION");
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any existing pull pending intent with
        // this action before a new one is made, so calling again replaces the pull rather than
        // adding a second one.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Logger.i("Scheduling now pull notification");
        // The stored frequency is in minutes. For example, 30 gives a first pull 1,800,000 ms from
        // now and then about every 1,800,000 ms. RTC alarms are inexact here and do not wake the
        // device.
        int frequency=TellalinStorage.getStore(context).getNotificationFrequency();
        alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + ( frequency * 60 * 1000),  frequency * 60 * 1000, alarmIntent);
    }

    /**
     * Scheduling  Notification. All the notification will be scheduled on the given hour of the day.
     * For EG: If Hour=3 is given then notification will be displayed at 3:00 a.m. . For more:
     *
     * @see NotificationScheduler#scheduleRepeatNextMonth(PokktNotification, String)
     *
     * @param notification PokktNotification
     */
    public void scheduleNotification(PokktNotification notification)
    {
        try
        {
            String notificationId = notification.getId();

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The repeat type is compared case-insensitively, and any value other than the three
            // names, null included, takes the one-time branch at the end.
            String repetitionType = notification.getRepeatBy();

            Intent intent = new Intent(context, NotificationService.class);
            intent.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
            //Note uni fields is mandatory to avoid repetition of Same broadcast in pending intent
            intent.setData(Uri.parse(notificationId));
            // Extras are not part of pending intent matching, so the id travels here for the
            // service while the data above keeps the alarms apart.
            intent.putExtra("NOTIFICATION_ID", notificationId);

            // The id must parse as an int because it is the request code. A non-numeric id throws
            // before any alarm is set and ends in the catch block.
            PendingIntent alarmIntent = PendingIntent.getService(context, Integer.parseInt(notificationId), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The calendar starts at the current time in the default time zone. Each branch then
            // sets hour, minute and second, but milliseconds keep their current value.
            Calendar calendar = Calendar.getInstance();
            Logger.i("Scheduling Notification For : " + repetitionType+"For Id "+notificationId);
            if ("Daily".equalsIgnoreCase(repetitionType))
            {
                // Here frequency counts days between repeats. For example, frequency 2 and hour 9
                // at 07:30 gives 09:00 today and then every two days; at 10:00 it gives 09:00 two
                // days from now.
                int schedulingInterval = Integer.parseInt(notification.getFrequency());
                int hours = Integer.parseInt(notification.getHour());
                int currenthours=calendar.get(Calendar.HOUR_OF_DAY);
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);


                // Only the hour is compared. The current hour has passed its minute zero, so at
                // 14:20 with hour 14 the first alarm is 14:00 on the next scheduled day.
                if(hours > currenthours)
                    alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * schedulingInterval, alarmIntent);
                else
                    alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis()+(AlarmManager.INTERVAL_DAY*schedulingInterval), AlarmManager.INTERVAL_DAY * schedulingInterval, alarmIntent);

            }
            else if ("Weekly".equalsIgnoreCase(repetitionType))
            {
                // Here frequency counts weeks, so the interval is INTERVAL_DAY * frequency * 7;
                // frequency 1 repeats every seven days.
                int schedulingInterval = Integer.parseInt(notification.getFrequency());
                int hours = Integer.parseInt(notification.getHour());
                String daysOfWeek = notification.getDays();
                int currenthours=calendar.get(Calendar.HOUR_OF_DAY);
                int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // With no days given, no weekly alarm is set at all.
                if(TellalinUtils.hasValue(daysOfWeek))
                {
                    // The split does not trim, so an entry such as " tuesday" with a leading space
                    // matches no case.
                    String daysArray[] = daysOfWeek.split(",");
                    int givenDayOfWeek=-1;

                    for (String day : daysArray)
                    {

                        // Names match only in lower case. An unknown name keeps the day number and
                        // weekday from the previous entry, or -1 on the first entry, which takes
                        // the last branch.
                        switch (day)
                        {
                            case "monday":
                                givenDayOfWeek=Calendar.MONDAY;
                                // Setting DAY_OF_WEEK moves the date within the current calendar
                                // week, keeping the hour set above. The day numbers use Calendar's
                                // numbering, in which Sunday is 1 and Saturday is 7.
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                break;
                            case "tuesday":
                                givenDayOfWeek=Calendar.TUESDAY;
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                break;
                            case "wednesday":
                                givenDayOfWeek=Calendar.WEDNESDAY;
                                calendar.set(Calendar.DAY_OF_WEEK,Calendar.WEDNESDAY);
                                break;
                            case "thursday":
                                givenDayOfWeek=Calendar.THURSDAY;
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                break;
                            case "friday":
                                givenDayOfWeek=Calendar.FRIDAY;
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                break;
                            case "saturday":
                                givenDayOfWeek=Calendar.SATURDAY;
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                break;
                            case "sunday":
                                givenDayOfWeek=Calendar.SUNDAY;
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                break;
                        }
                        // Each weekday has its own alarm: the day joins the data, so the pending
                        // intents differ.
                        alarmIntent = PendingIntent.getService(context, Integer.parseInt(notificationId),
                                new Intent(intent).setData(Uri.parse(notificationId + "#" + calendar.get(Calendar.DAY_OF_WEEK))), PendingIntent.FLAG_CANCEL_CURRENT);

                        // Today's weekday runs on the later hour check; a later weekday is still
                        // ahead this week; an earlier weekday is already past this week. For
                        // example, on a Wednesday (4) with monday (2), the date is this week's
                        // Monday, so one interval is added and the first alarm is the next Monday
                        // when frequency is 1.
                        if(currentDayOfWeek==givenDayOfWeek)
                        {
                            if(hours > currenthours)
                                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * schedulingInterval*7, alarmIntent);
                            else
                                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis()+(AlarmManager.INTERVAL_DAY*schedulingInterval*7), AlarmManager.INTERVAL_DAY * schedulingInterval*7, alarmIntent);
                        }
                        else if(currentDayOfWeek<givenDayOfWeek)
                        {
                            alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * schedulingInterval*7, alarmIntent);
                        }
                        else
                            alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis()+(AlarmManager.INTERVAL_DAY*schedulingInterval*7), AlarmManager.INTERVAL_DAY * schedulingInterval*7, alarmIntent);
                    }
                }

            }
            else if ("Monthly".equalsIgnoreCase(repetitionType))
            {
                // Here frequency counts months. Monthly alarms use set, so each one fires once and
                // must be set again for later months.
                int schedulingInterval = Integer.parseInt(notification.getFrequency());
                int hours = Integer.parseInt(notification.getHour());
                String dates = notification.getDates();
                int currenthours=calendar.get(Calendar.HOUR_OF_DAY);
                int currentDateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int currentMonth=calendar.get(Calendar.MONTH);
                int currentYear=calendar.get(Calendar.YEAR);
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                if(TellalinUtils.hasValue(dates))
                {
                    String datesArray[] = dates.split(",");

                    // Each date has its own alarm: the date joins the data, so the pending
                    // intents differ.
                    for (String givenDate : datesArray)
                    {
                        // Each date must be numeric. A bad entry throws, and the rest of the list
                        // is skipped, while alarms already set for earlier entries stay.
                        int givenDateOfMonth=Integer.parseInt(givenDate);
                        // Calendar is lenient, so a date past the month's end rolls forward. For
                        // example, 31 in April becomes 1 May; the month check below catches this.
                        calendar.set(Calendar.DAY_OF_MONTH, givenDateOfMonth);
                        alarmIntent = PendingIntent.getService(context, Integer.parseInt(notificationId),
                                new Intent(intent).setData(Uri.parse(notificationId + "#" + givenDateOfMonth)), PendingIntent.FLAG_CANCEL_CURRENT);
                        // This calendar starts from the current time, not from the date set above,
                        // and targets the month that is the frequency count of months ahead.
                        Calendar nextMonthCal = Calendar.getInstance();
                        // Calendar is lenient, so a month past December rolls into the next year;
                        // the months ahead count the years too.
                        nextMonthCal.set(Calendar.MONTH,nextMonthCal.get(Calendar.MONTH)+schedulingInterval);
                        nextMonthCal.set(Calendar.DAY_OF_MONTH,givenDateOfMonth);
                        nextMonthCal.set(Calendar.HOUR_OF_DAY,hours);
                        nextMonthCal.set(Calendar.MINUTE,0);
                        nextMonthCal.set(Calendar.SECOND,0);
                        // This equals the frequency unless the date does not exist in the target
                        // month. For example, on 31 January with frequency 1 and date 31, February
                        // 31 rolls to 3 March in a 28-day February, monthsAhead is 2, and no alarm
                        // is set for that date.
                        int monthsAhead=(nextMonthCal.get(Calendar.YEAR)-currentYear)*12+nextMonthCal.get(Calendar.MONTH)-currentMonth;

                        // On today's date, a later hour fires today; otherwise only the
                        // next-interval date is set, and only when it exists in that month.
                        if(givenDateOfMonth==currentDateOfMonth)
                        {
                            if(hours > currenthours)
                                alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
                            else if(monthsAhead==schedulingInterval)
                                alarmMgr.set(AlarmManager.RTC, nextMonthCal.getTimeInMillis(), alarmIntent);
                        }
                        else if(givenDateOfMonth>currentDateOfMonth)
                        {
                            // A zero month difference means the later date exists in the current
                            // month. If it rolled into the next month, the next-interval date is
                            // tried instead, and an earlier date always goes to that next-interval
                            // date.
                            if(calendar.get(Calendar.MONTH)-currentMonth==0)
                                alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
                            else if(monthsAhead==schedulingInterval)
                                alarmMgr.set(AlarmManager.RTC, nextMonthCal.getTimeInMillis(), alarmIntent);
                        }
                        else if(monthsAhead==schedulingInterval)
                            alarmMgr.set(AlarmManager.RTC, nextMonthCal.getTimeInMillis(), alarmIntent);
                    }
                }
            }
            else  // One Time
            {

                // A one-time notification uses the single pending intent built above, whose data
                // is the plain id, and a date taken as a day of the current month.
                int hours = Integer.parseInt(notification.getHour());
                String dates = notification.getDates();
                int currenthours=calendar.get(Calendar.HOUR_OF_DAY);
                int currentDateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.HOUR_OF_DAY, hours);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                if(TellalinUtils.hasValue(dates))
                {
                    // The dates value must be one number; a list such as "5,6" throws and nothing
                    // is scheduled.
                    int givenDateOfMonth=Integer.parseInt(dates);
                    calendar.set(Calendar.DAY_OF_MONTH, givenDateOfMonth);
                    if(givenDateOfMonth==currentDateOfMonth)
                    {
                        // The check includes the current hour, so at 09:40 with hour 9 the alarm
                        // time is 09:00, already past; AlarmManager fires an alarm whose time has
                        // passed right away.
                        if(hours >= currenthours)
                            alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
                        else
                            Logger.i("Notification Expired !");
                    }
                    else if(givenDateOfMonth>currentDateOfMonth)
                        alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
                    else
                        Logger.i("Notification Expired !");
                }
            }
        }
        catch (Exception e)
        {
            // Every exception is logged and swallowed, so the caller is not told that scheduling
            // failed or stopped part way.
            Logger.printStackTrace(e);

        }
    }

    /**
     * Cancels scheduled notification for given Id
     *
     * @param pendingIntentId id of the scheduled notification
     */
    public void cancelScheduledNotifications(String pendingIntentId)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
        // Action, data, component and request code all match what scheduleNotification uses, so
        // the rebuilt pending intent matches the daily or one-time alarm.
        intent.setData(Uri.parse(pendingIntentId));
        Logger.i("Cancelling schedule notification with Id: " + pendingIntentId);
        // the request code has to match the one used when scheduling
        int requestCode;
        try
        {
            requestCode = Integer.parseInt(pendingIntentId);
        }
        catch (NumberFormatException e)
        {
            // Non-numeric ids use request code 1. scheduleNotification throws on such ids before
            // setting any alarm.
            requestCode = 1;
        }
        PendingIntent alarmIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(alarmIntent);
        // Weekly days and monthly dates have an alarm each, keyed by the day after "#".
        for (int day = 1; day <= 31; day++)
        {
            // Days 1 to 31 cover the weekday numbers 1 to 7 and every month date, which also
            // covers the alarms set by scheduleRepeatNextMonth. The pull alarm uses another action
            // and is left alone.
            alarmMgr.cancel(PendingIntent.getService(context, requestCode, new Intent(intent).setData(Uri.parse(pendingIntentId + "#" + day)),
                    PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }


    /**
     * Scheduling Notification for Next Month
     *
     * Schedules the given date again, scheduling interval months later at the notification hour.
     *
     * @param tellalinNotification notification to reschedule
     * @param whichDateShouldBeScheduled date of the month to schedule
     */
    @SuppressWarnings("ALL")
    public void scheduleRepeatNextMonth(PokktNotification tellalinNotification,String whichDateShouldBeScheduled)
    {
        try
        {
            // contains is a substring test, so "5" passes for dates "15,20".
            if (TellalinUtils.hasValue(tellalinNotification.getDates()) && tellalinNotification.getDates().contains(whichDateShouldBeScheduled))
            {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The frequency counts months, and the new date is measured from the current time
                // rather than from the alarm that just fired.
                int schedulingInterval = Integer.parseInt(tellalinNotification.getFrequency());
                int hours = Integer.parseInt(tellalinNotification.getHour());
                Calendar nextMonthCal = Calendar.getInstance();
                nextMonthCal.set(Calendar.HOUR_OF_DAY,hours);
                nextMonthCal.set(Calendar.MINUTE,0);
                nextMonthCal.set(Calendar.SECOND,0);
                int currentMonth=nextMonthCal.get(Calendar.MONTH);
                int givenDate=Integer.parseInt(whichDateShouldBeScheduled);
                int currentYear=nextMonthCal.get(Calendar.YEAR);
                nextMonthCal.set(Calendar.MONTH,nextMonthCal.get(Calendar.MONTH)+schedulingInterval);
                nextMonthCal.set(Calendar.DAY_OF_MONTH,givenDate);
                // When the target month lacks the date, the month moves a further two intervals
                // from the rolled date. For example, from 31 January with frequency 1, the date
                // becomes 3 March and then 3 May.
                if(((nextMonthCal.get(Calendar.YEAR)-currentYear)*12+nextMonthCal.get(Calendar.MONTH)-currentMonth)!=schedulingInterval)
                    nextMonthCal.set(Calendar.MONTH,nextMonthCal.get(Calendar.MONTH)+(2*schedulingInterval));
                int notificationId=Integer.parseInt(tellalinNotification.getId());
                Intent intent = new Intent(context, NotificationService.class);
                intent.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
                // The data id#date matches the pending intent scheduleNotification built for this
                // monthly date, so this replaces that alarm, and the cancel loop can still find
                // it.
                intent.setData(Uri.parse(tellalinNotification.getId() + "#" + givenDate));
                intent.putExtra("NOTIFICATION_ID", tellalinNotification.getId());
                PendingIntent alarmIntent = PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Set once again, this alarm fires a single time like the monthly alarms in
                // scheduleNotification.
                alarmMgr.set(AlarmManager.RTC, nextMonthCal.getTimeInMillis(), alarmIntent);
            }
        }
        catch (Exception e)
        {
            Logger.printStackTrace(e);
        }
    }
}
