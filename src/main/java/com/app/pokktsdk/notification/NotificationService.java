/*
 * Runs as a background intent service that handles three actions: pulling notification definitions
 * from the server, showing a stored notification when it is due, and handling a tap on a shown
 * notification. A pull fetches the server list and reconciles it with the local notification
 * table, then schedules each new or changed notification with NotificationScheduler, after first
 * getting its image from disk or a download. When a schedule intent arrives with an id, the
 * matching row is read back, checked against hourly and daily limits kept in TellalinStorage, and
 * posted. Showing and clicking each send an event back through SendNotificationEventTask.
 */
package com.app.pokktsdk.notification;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinPackage;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktNotificationEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.NotificationEventInfo;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.tasks.SendNotificationEventTask;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.Calendar;
import java.util.List;

/**
 * The Notification Service, which will pull/schedule Notifications from server, show them and report their events.
 */
public class NotificationService extends IntentService {

    
    /**
     * The name given to IntentService labels its worker thread, and intents are handled there one
     * at a time, so the branches below never run at the same time within this service.
     */
    public NotificationService() {
        super("TellalinNotificationService");
    }

    /**
     * Chooses a branch by comparing the intent action without regard to case; a null intent, a
     * null action or any other action falls through and does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i("Service  Created");
        try {
            // Click branch: the PendingIntent built in showNotification points back at this
            // service with this action and the notification as a serializable extra.
            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.CLICKED_NOTIFICATION")) {
                Logger.i("Notification Clicked !");
                // This is the intent coming when notification is clicked
                ApplicationInfo appInfo = this.getApplicationInfo();
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                boolean intentHandled = false;
                ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                // Looks for a running process whose package list holds this app's package, which
                // tells whether the app is alive and whether it is in the foreground.
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    String[] pkgList = appProcess.pkgList;
                    for (String processPackage:pkgList) {
                        if (processPackage.equalsIgnoreCase(appInfo.packageName)) {
                            intentHandled = true;
                            Logger.i("appProcess.importance " + appProcess.importance);
                            // If the app runs but not in the foreground, the launch intent brings
                            // it to the front; if it is already in the foreground the user is in
                            // the app, so nothing is started.
                            if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                if (launchIntent != null) {
                                    startActivity(launchIntent);
                                } else {
                                    Logger.e("Main Application Intent not found !");
                                }
                            } else {
                                Logger.i("Application is running the foreground UI");
                            }
                            // Leaves the inner loop on the first match; the intentHandled flag
                            // then stops the outer loop too.
                            break;
                        }
                    }
                    if (intentHandled) {
                        break;
                    }
                }
                // No process matched, so the app is not running and is launched fresh, if it has a
                // launch intent.
                if (!intentHandled) {
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    } else {
                        Logger.e("Main Application Intent not found !");
                    }
                }
                // The click event is reported whether or not an activity was started; it carries
                // the id, UUID and timestamp of the notification that was tapped.
                PokktNotification tellalinNotification = (PokktNotification)intent.getSerializableExtra("NOTIFICATION");
                if (tellalinNotification != null) {
                    NotificationEventInfo notificationEventInfo = new NotificationEventInfo();
                    notificationEventInfo.setEventType(PokktNotificationEvents.NOTIFICATION_CLICKED); 
                    notificationEventInfo.setNotificationId(tellalinNotification.getId());
                    notificationEventInfo.setNotificationUUID(tellalinNotification.getUUID());
                    notificationEventInfo.setNotificationTimestamp(tellalinNotification.getTimeStamp());
                    // The event task needs a config, so one is rebuilt from the application id and
                    // security key in TellalinStorage.
                    TellalinConfig tellalinConfig= new TellalinConfig();
                    tellalinConfig.setApplicationId(TellalinStorage.getStore(this).getApplicationId());
                    tellalinConfig.setSecurityKey(TellalinStorage.getStore(this).getSecurityKey());
                    new SendNotificationEventTask(this, tellalinConfig, null).submitParallel(new NotificationEventInfo[]{notificationEventInfo});
                } else {
                    Logger.e("Could not find the tellalin notification !");
                }
            } else if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.PULL_NOTIFICATION")) {
                try {
                    // Without a stored application id the request cannot be made; this exception
                    // lands in the catch below and is only logged, so the pull is skipped.
                    if (!TellalinUtils.hasValue(TellalinStorage.getStore(this).getApplicationId())) {
                        throw new PokktException("Invalid Application");
                    }
                    final NotificationScheduler scheduler = new NotificationScheduler(this);
                    TellalinConfig tellalinConfig = new TellalinConfig();
                    tellalinConfig.setApplicationId(TellalinStorage.getStore(this).getApplicationId());
                    tellalinConfig.setSecurityKey(TellalinStorage.getStore(this).getSecurityKey());
                    // The URL is the fixed endpoint, then the device query string from
                    // getAsRequestString, then the session id, added only when it is not empty.
                    StringBuilder targetPullNotification = new StringBuilder("https://api.notifications.example/money2/notification/getNotifications?" + getAsRequestString(this, tellalinConfig));
                    HttpUtils.appendRequestParamNotEmpty(targetPullNotification, "&sessionId=", SessionManager.getSessionId().toString());
                    Logger.e("Notification get request url " + targetPullNotification.toString());
                    String targetPullNotificationResponse = HttpUtils.reqGet(targetPullNotification.toString(), getApplicationContext());
                    // An empty or missing response leaves the table and all schedules as they are.
                    if (TellalinUtils.hasValue(targetPullNotificationResponse)) {
                        List<PokktNotification> tellalinNotifications = Parser.parseNotification(targetPullNotificationResponse, this);
                        // This call removes unchanged notifications from the list it is given, so
                        // the loop below only schedules notifications that are new or have a newer
                        // update time.
                        updateNotificationTable(tellalinNotifications);
                        for (final PokktNotification notification : tellalinNotifications) {
                            // Both outcomes schedule the notification; on success response[0] is
                            // stored as the image's local path first, and on failure it is
                            // scheduled without an image.
                            TaskCallback downLoadListener = new TaskCallback() {

                                @Override
                                public void success(Context context, TellalinConfig mTellalinConfig, String[] response) {
                                    DbManager.updateLocalImagePath(context, notification, response[0]);
                                    scheduler.scheduleNotification(notification);
                                }

                                @Override
                                public void failure(Context context, TellalinConfig mTellalinConfig, String[] code) {
                                    scheduler.scheduleNotification(notification);
                                }

                            };
                            // Download image if needed . If not, go for schedule directly.
                            if (TellalinUtils.hasValue(notification.getImageUrl())) {
                                // Works out where the image would be stored, then checks whether a
                                // file of that name (the part after the last slash) is already in
                                // the notification image folder, so the same image is not
                                // downloaded twice.
                                String imageFileName = FileUtils.getFileName(this, notification.getImageUrl().trim(), FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId()),
                                        false, "TELLALIN");
                                if (FileUtils.getAllFiles(this, FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId()))
                                        .contains(imageFileName.substring(imageFileName.lastIndexOf("/") + 1).trim())) {
                                    DbManager.updateLocalImagePath(this, notification, imageFileName);
                                    scheduler.scheduleNotification(notification);
                                } else {
                                    // The image is missing locally, so it is downloaded on a
                                    // parallel task, and downLoadListener schedules the
                                    // notification when the download finishes.
                                    DownloaderInfo info = new DownloaderInfo();
                                    info.setUrl(notification.getImageUrl());
                                    info.setDownloadType(DownloadType.NOTIFICATION_IMAGE_DOWNLOAD);
                                    AdCampaign tellalinCampaign = new AdCampaign();
                                    // The download task requires a campaign with a network, so a
                                    // placeholder TELLALIN network is attached.
                                    tellalinCampaign.setNetwork(new Network("TELLALIN", "", "S2S", "", ""));
                                    info.setCampaign(tellalinCampaign);
                                    info.setConnectTimeOut(TellalinStorage.getStore(this).getHttpTimeout());
                                    new DownloadTask(this, tellalinConfig, downLoadListener).submitParallel(new DownloaderInfo[]{info});
                                }
                            } else {
                                // A notification without an image URL is scheduled at once.
                                scheduler.scheduleNotification(notification);
                            }
                        }

                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            } else if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.SCHEDULE_NOTIFICATION")) {
                // Schedule branch: only the id is passed in, and showNotification reads everything
                // else from the local table.
                String notificationId = intent.getStringExtra("NOTIFICATION_ID");
                if (TellalinUtils.hasValue(notificationId)) {
                    showNotification(notificationId);
                } else {
                    Logger.e("Notification id not found in scheduled notification");
                }
            }
        } catch (Exception e) {
            // Catches anything from the branches, including a failing network call or a bad cast
            // of the extra, so an error only gets logged.
            Logger.printStackTrace(e);
        }
    }

    /**
     * Reconciles stored rows with a fresh server list: rows missing from the list are deleted and
     * cancelled, rows with a newer server update time are cancelled to be rescheduled, and rows
     * that have not changed are dropped from the list; whatever stays in the list is then
     * upserted.
     */
    private void updateNotificationTable(List<PokktNotification> tellalinNotifications) {
        // An empty server list returns at once, so stored notifications are not deleted or
        // cancelled when the server sends none.
        if (!tellalinNotifications.isEmpty()) {
            DataBase database = new DataBase(this);
            Cursor c = null;
            try {
                database.open();
                final NotificationScheduler scheduler = new NotificationScheduler(this);
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                c = database.query("tbl_notification", DataBase.INT_NOTIFICATION, null, null, null, null, null);
                if ((c != null)) {
                    if ((c.getCount() > 0)) {
                        c.moveToFirst();
                        do {
                            String currentId = c.getString(c.getColumnIndex("notification_id"));
                            String currentUpdatedTime = c.getString(c.getColumnIndex("update_time"));
                            // Stored ids must be numeric, because the same integer is the
                            // NotificationManager id; a non-numeric id throws and lands in the
                            // catch, and the upsert loop is skipped.
                            int id = Integer.parseInt(currentId);
                            boolean foundInNotification = false;
                            for (PokktNotification noti:tellalinNotifications) {
                                // The removal from the list is followed at once by break, so the
                                // for-each loop never steps on after the list has changed.
                                if (noti.getId().equalsIgnoreCase(currentId)) {
                                    // Update times are compared as longs: a server value of 1700
                                    // against a stored 1600 cancels the shown and scheduled copies
                                    // so the new version is scheduled again, while equal values
                                    // drop the notification from the list.
                                    if (Long.parseLong(noti.getUpdatedTime()) > Long.parseLong(currentUpdatedTime)) {
                                        // need to reschedule
                                        notificationManager.cancel(id);
                                        scheduler.cancelScheduledNotifications(currentId);
                                    } else {
                                        // not needed to update
                                        tellalinNotifications.remove(noti);
                                    }
                                    foundInNotification = true;
                                    break;
                                }
                            }
                            // Not in the server list any more: the row is deleted and both the
                            // pending schedule and any notification on screen are cancelled.
                            if (!foundInNotification) {
                                database.delete("tbl_notification", "notification_id=?", new String[] {
                                        currentId
                                });
                                scheduler.cancelScheduledNotifications(currentId);
                                notificationManager.cancel(id);
                            }
                        } while (c.moveToNext());
                    }
                }
                // Writes the new and changed notifications, which are also the ones the caller
                // goes on to schedule.
                for (PokktNotification notif:tellalinNotifications) {
                    DbManager.addOrUpdateNotification(this, notif);
                }
            } catch (Exception e) {
                Logger.e(e.getMessage());
                Logger.printStackTrace(e);
            } finally {
                if (c != null) {
                    c.close();
                }
                database.close();
            }
        }

    }

    /**
     * Posts the stored notification with this id, sets up a monthly repeat when needed and reports
     * a shown event; nothing is posted if the row is missing or the limits are reached.
     */
    private void showNotification(String notificationId) {
        Logger.i("Show notification");
        DataBase database = new DataBase(this);
        Cursor c = null;
        try {
            database.open();
            c = database.query("tbl_notification", DataBase.INT_NOTIFICATION, "notification_id=?", new String[] {
                notificationId
            }, null, null, null);

            if ((c != null) && (c.getCount() > 0)) {
                // The rate check runs only when the row exists, so unknown ids do not use up the
                // hourly or daily budget.
                if(isExceedingNotificationLimit()) {
                    return;
                }
                c.moveToFirst();
                // Rebuilds the notification from the table columns, because the schedule intent
                // carried only the id.
                PokktNotification tellalinNotification = new PokktNotification();
                tellalinNotification.setHeader(c.getString(c.getColumnIndex("header")));
                tellalinNotification.setBody(c.getString(c.getColumnIndex("body")));
                tellalinNotification.setImageLocalPath(c.getString(c.getColumnIndex("image_local_path")));
                tellalinNotification.setId(c.getString(c.getColumnIndex("notification_id")));
                tellalinNotification.setRepeatBy(c.getString(c.getColumnIndex("repeat_by")));
                tellalinNotification.setDates(c.getString(c.getColumnIndex("dates")));
                tellalinNotification.setFrequency(c.getString(c.getColumnIndex("frequency")));
                tellalinNotification.setHour(c.getString(c.getColumnIndex("hour")));
                tellalinNotification.setUUID(c.getString(c.getColumnIndex("uuid")));
                tellalinNotification.setTimeStamp(c.getString(c.getColumnIndex("timestamp")));
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                ApplicationInfo appInfo = this.getApplicationInfo();
                // Uses the app's own icon as the small icon; auto-cancel removes the notification
                // once it is tapped.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(tellalinNotification.getHeader()).setContentText(tellalinNotification.getBody())
                        .setSmallIcon(appInfo.icon)
                        .setAutoCancel(true);
                Bitmap bigImage = null;
                // Decoding gives null for a missing or unreadable file, and then the notification
                // is posted as plain text instead of a big picture.
                if (TellalinUtils.hasValue(tellalinNotification.getImageLocalPath())) {
                    bigImage = BitmapFactory.decodeFile(tellalinNotification.getImageLocalPath());
                }
                if (bigImage != null) {
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigImage).setBigContentTitle(tellalinNotification.getHeader())
                            .setSummaryText(tellalinNotification.getBody()));
                }
                // A tap routes back to this service with the click action, carrying the whole
                // notification for the click event.
                Intent clickedIntent = new Intent(this, NotificationService.class);
                clickedIntent.setAction("com.app.pokktsdk.CLICKED_NOTIFICATION");
                clickedIntent.putExtra("NOTIFICATION", tellalinNotification);
                int id = Integer.parseInt(tellalinNotification.getId());
                // Using the notification id as request code keeps each notification's
                // PendingIntent apart, and FLAG_CANCEL_CURRENT replaces an older one for the same
                // id so its extras are current.
                PendingIntent notifyIntent = PendingIntent.getService(this, id, clickedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (notifyIntent != null) {
                    notificationBuilder.setContentIntent(notifyIntent);
                } else {
                    Logger.e("Service intent not found");
                }
                Notification noti = notificationBuilder.build();
                // Posting under the same integer id lets updateNotificationTable remove it later
                // with cancel(id).
                notificationManager.notify(id, noti);
                // A monthly notification schedules its next run itself, passing today's day of the
                // month as a string.
                if ("monthly".equalsIgnoreCase(tellalinNotification.getRepeatBy())) {
                    NotificationScheduler scheduler = new NotificationScheduler(this);
                    scheduler.scheduleRepeatNextMonth(tellalinNotification,"" + Calendar.getInstance().get(Calendar.DATE) );
                }
                TellalinConfig tellalinConfig= new TellalinConfig();
                tellalinConfig.setApplicationId(TellalinStorage.getStore(this).getApplicationId());
                tellalinConfig.setSecurityKey(TellalinStorage.getStore(this).getSecurityKey());
                // The shown event is sent only after notify, so a blocked or failed post reports
                // nothing.
                NotificationEventInfo notificationEventInfo = new NotificationEventInfo();
                notificationEventInfo.setEventType(PokktNotificationEvents.NOTIFICATION_SHOWN); 
                notificationEventInfo.setNotificationId(tellalinNotification.getId());
                notificationEventInfo.setNotificationUUID(tellalinNotification.getUUID());
                notificationEventInfo.setNotificationTimestamp(tellalinNotification.getTimeStamp());
                
                new SendNotificationEventTask(this, tellalinConfig, null).submitParallel(new NotificationEventInfo[]{notificationEventInfo});
            } else {
                Logger.e("Notification not found");
            }
        } catch (SQLException sqlEx) {
            // A database that fails to open is logged by its error description, with no stack
            // trace.
            Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            if (c != null) {
                c.close();
            }
            database.close();
        }
        
    }
    
    /**
     * Updates the hourly and daily counters in TellalinStorage and returns true once either limit
     * is passed; each call counts as one attempt, including calls that end up blocked.
     */
    private boolean isExceedingNotificationLimit() {
        boolean stopNotification = false;
        Calendar now = Calendar.getInstance();
        int todayDay = now.get(Calendar.DATE);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int lastDay = TellalinStorage.getStore(this).getLastDay();
        int todaysCount = TellalinStorage.getStore(this).getDailyCount();
        int lastNotificationHour = TellalinStorage.getStore(this).getLastHour();
        int thisHoursCount = TellalinStorage.getStore(this).getHourlyCount();
        
        // Only the hour of day is compared, and the first call in a new hour resets the counter to
        // 0, so the sixth call in the same hour makes it 5 and the seventh makes it 6.
        if (nowHour == lastNotificationHour) {
            thisHoursCount++;
            TellalinStorage.getStore(this).setHourlyCount(thisHoursCount);
        } else {
            thisHoursCount = 0;
            TellalinStorage.getStore(this).setLastHour(nowHour);
            TellalinStorage.getStore(this).setHourlyCount(thisHoursCount);
        }
        
        // With the hourly count above 5, calls are blocked from the seventh in an hour onward; the
        // return also skips the daily counter, so blocked calls do not add to it.
        if (TellalinStorage.getStore(this).getHourlyCount() > 5) {
            stopNotification = true;
            Logger.e("Trying to schedule more than 5 notification in one hour");
            return stopNotification;
        } else if (todayDay == lastDay) {
            todaysCount++;
            TellalinStorage.getStore(this).setDailyCount(todaysCount);
        } else {
            todaysCount = 0;
            TellalinStorage.getStore(this).setLastDay(todayDay);
            TellalinStorage.getStore(this).setDailyCount(todaysCount);
            
        }
        // With a count of 0 on the first call of a day, the 62nd call reaches 61 and is the first
        // blocked by the daily limit.
        if (TellalinStorage.getStore(this).getDailyCount() > 60) {
            stopNotification = true;
            Logger.e("Trying to schedule more than 64 notification in one day");
            return stopNotification;
        }
        return stopNotification;
    }

    /**
     * Returns The device's required information as a query string parameters for sending in http request for availing data from tellalin server.
     * 
     * @return The device information as query string.
     * @throws PokktException
     *             for any internal exception if occurred during formation of request string
     */
    public String getAsRequestString(Context context, TellalinConfig config) throws PokktException {
        // Builds the device query string for the pull request: app_id and os_id come first, then
        // whatever the shared TellalinPackage adds for this config.
        try {
            // prepare must run before deviceId and the package's own request string are read,
            // because those are read from the shared package right after this call.
            TellalinPackage.getTellalinPackage().prepare(context, config, false);
            StringBuilder targetPullNotification = new StringBuilder();
            HttpUtils.appendRequestParam(targetPullNotification, "app_id=", config.getApplicationId());
            HttpUtils.appendRequestParam(targetPullNotification, "&os_id=", TellalinPackage.getTellalinPackage().deviceId);
            targetPullNotification.append(TellalinPackage.getTellalinPackage().getAsRequestString(config));
            return targetPullNotification.toString();
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("Invalid data in Pull Notification Request !");
        }
    }
}
