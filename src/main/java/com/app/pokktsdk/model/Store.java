package com.app.pokktsdk.model;

import android.content.SharedPreferences;

/**
 * The SDK's stored values (keys, server settings, notification counters, offerwall transaction),
 * kept in SharedPreferences so they survive a restart. Get it with TellalinStorage.getStore.
 */
public class Store {

    private static final String KEY_ACCESS_KEY = "access_key";
    private static final String KEY_APPLICATION_ID = "application_id";
    private static final String KEY_SECURITY_KEY = "security_key";
    private static final String KEY_HTTP_TIMEOUT = "http_timeout";
    private static final String KEY_MAX_CACHED_VIDEOS = "max_cached_videos";
    private static final String KEY_NOTIFICATION_FREQUENCY = "notification_frequency";
    private static final String KEY_LAST_SEEN = "last_seen";
    private static final String KEY_PENDING_SUCCESS_PARAM = "pending_success_param";
    private static final String KEY_LAST_DAY = "last_day";
    private static final String KEY_DAILY_COUNT = "daily_count";
    private static final String KEY_LAST_HOUR = "last_hour";
    private static final String KEY_HOURLY_COUNT = "hourly_count";
    private static final String KEY_THIRD_PARTY_USER_ID = "third_party_user_id";
    private static final String KEY_EMAIL_ADDRESS = "email_address";
    private static final String KEY_MATURITY_RATING = "maturity_rating";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";
    private static final String KEY_AD_ID = "ad_id";
    private static final String KEY_LIMITED_TRACKING = "limited_tracking";
    private static final String KEY_PRE_CLOSE_ON_SUCCESS = "pre_close_on_success";
    private static final String KEY_PRE_ASSET_VALUE = "pre_asset_value";
    private static final String KEY_FACEBOOK_ENABLED = "facebook_enabled";
    private static final String KEY_GOOGLE_PLUS_ENABLED = "google_plus_enabled";
    private static final String KEY_TRANSACTION_ID = "transaction_id";
    private static final String KEY_POINTS = "points";
    private static final String KEY_PACKAGE_INSTALL = "package_install";
    private static final String KEY_WEBDIRECT = "webdirect";
    private static final String KEY_APP_INSTALL = "app_install";
    private static final String KEY_APP_INSTALLED_TYPE = "app_installed_type";

    private final SharedPreferences preferences;

    public Store(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * @return the access key the server gave at registration
     */
    public String getAccessKey() {
        return preferences.getString(KEY_ACCESS_KEY, "");
    }

    /**
     * @param value the access key the server gave at registration
     */
    public void setAccessKey(String value) {
        preferences.edit().putString(KEY_ACCESS_KEY, value).apply();
    }

    /**
     * @return the application id of the last init
     */
    public String getApplicationId() {
        return preferences.getString(KEY_APPLICATION_ID, "");
    }

    /**
     * @param value the application id of the last init
     */
    public void setApplicationId(String value) {
        preferences.edit().putString(KEY_APPLICATION_ID, value).apply();
    }

    /**
     * @return the security key of the last init
     */
    public String getSecurityKey() {
        return preferences.getString(KEY_SECURITY_KEY, "");
    }

    /**
     * @param value the security key of the last init
     */
    public void setSecurityKey(String value) {
        preferences.edit().putString(KEY_SECURITY_KEY, value).apply();
    }

    /**
     * @return the HTTP connect and read timeout in milliseconds
     */
    public int getHttpTimeout() {
        return preferences.getInt(KEY_HTTP_TIMEOUT, 30000);
    }

    /**
     * @param value the HTTP connect and read timeout in milliseconds
     */
    public void setHttpTimeout(int value) {
        preferences.edit().putInt(KEY_HTTP_TIMEOUT, value).apply();
    }

    /**
     * @return how many videos may stay cached
     */
    public String getMaxCachedVideos() {
        return preferences.getString(KEY_MAX_CACHED_VIDEOS, "3");
    }

    /**
     * @param value how many videos may stay cached
     */
    public void setMaxCachedVideos(String value) {
        preferences.edit().putString(KEY_MAX_CACHED_VIDEOS, value).apply();
    }

    /**
     * @return the notification pull interval in minutes
     */
    public int getNotificationFrequency() {
        return preferences.getInt(KEY_NOTIFICATION_FREQUENCY, 60);
    }

    /**
     * @param value the notification pull interval in minutes
     */
    public void setNotificationFrequency(int value) {
        preferences.edit().putInt(KEY_NOTIFICATION_FREQUENCY, value).apply();
    }

    /**
     * @return when the app last initialised the SDK, in epoch milliseconds
     */
    public long getLastSeen() {
        return preferences.getLong(KEY_LAST_SEEN, 0);
    }

    /**
     * @param value when the app last initialised the SDK, in epoch milliseconds
     */
    public void setLastSeen(long value) {
        preferences.edit().putLong(KEY_LAST_SEEN, value).apply();
    }

    /**
     * @return the completion report still to be sent, "" when none
     */
    public String getPendingSuccessParam() {
        return preferences.getString(KEY_PENDING_SUCCESS_PARAM, "");
    }

    /**
     * @param value the completion report still to be sent, "" when none
     */
    public void setPendingSuccessParam(String value) {
        preferences.edit().putString(KEY_PENDING_SUCCESS_PARAM, value).apply();
    }

    /**
     * @return the day of month of the last notification shown
     */
    public int getLastDay() {
        return preferences.getInt(KEY_LAST_DAY, 0);
    }

    /**
     * @param value the day of month of the last notification shown
     */
    public void setLastDay(int value) {
        preferences.edit().putInt(KEY_LAST_DAY, value).apply();
    }

    /**
     * @return the count of notifications shown on the last day
     */
    public int getDailyCount() {
        return preferences.getInt(KEY_DAILY_COUNT, 0);
    }

    /**
     * @param value the count of notifications shown on the last day
     */
    public void setDailyCount(int value) {
        preferences.edit().putInt(KEY_DAILY_COUNT, value).apply();
    }

    /**
     * @return the hour of day of the last notification shown, -1 before the first
     */
    public int getLastHour() {
        return preferences.getInt(KEY_LAST_HOUR, -1);
    }

    /**
     * @param value the hour of day of the last notification shown, -1 before the first
     */
    public void setLastHour(int value) {
        preferences.edit().putInt(KEY_LAST_HOUR, value).apply();
    }

    /**
     * @return the count of notifications shown in the last hour
     */
    public int getHourlyCount() {
        return preferences.getInt(KEY_HOURLY_COUNT, 0);
    }

    /**
     * @param value the count of notifications shown in the last hour
     */
    public void setHourlyCount(int value) {
        preferences.edit().putInt(KEY_HOURLY_COUNT, value).apply();
    }

    /**
     * @return the app's own id of the user
     */
    public String getThirdPartyUserId() {
        return preferences.getString(KEY_THIRD_PARTY_USER_ID, "");
    }

    /**
     * @param value the app's own id of the user
     */
    public void setThirdPartyUserId(String value) {
        preferences.edit().putString(KEY_THIRD_PARTY_USER_ID, value).apply();
    }

    /**
     * @return the user's e-mail address
     */
    public String getEmailAddress() {
        return preferences.getString(KEY_EMAIL_ADDRESS, "");
    }

    /**
     * @param value the user's e-mail address
     */
    public void setEmailAddress(String value) {
        preferences.edit().putString(KEY_EMAIL_ADDRESS, value).apply();
    }

    /**
     * @return the maturity rating of the app's content
     */
    public String getMaturityRating() {
        return preferences.getString(KEY_MATURITY_RATING, "");
    }

    /**
     * @param value the maturity rating of the app's content
     */
    public void setMaturityRating(String value) {
        preferences.edit().putString(KEY_MATURITY_RATING, value).apply();
    }

    /**
     * @return the user's mobile number
     */
    public String getMobileNumber() {
        return preferences.getString(KEY_MOBILE_NUMBER, "");
    }

    /**
     * @param value the user's mobile number
     */
    public void setMobileNumber(String value) {
        preferences.edit().putString(KEY_MOBILE_NUMBER, value).apply();
    }

    /**
     * @return the Google advertising id, "" when none
     */
    public String getAdId() {
        return preferences.getString(KEY_AD_ID, "");
    }

    /**
     * @param value the Google advertising id, "" when none
     */
    public void setAdId(String value) {
        preferences.edit().putString(KEY_AD_ID, value).apply();
    }

    /**
     * @return whether the user limits ad tracking
     */
    public boolean isLimitedTracking() {
        return preferences.getBoolean(KEY_LIMITED_TRACKING, false);
    }

    /**
     * @param value whether the user limits ad tracking
     */
    public void setLimitedTracking(boolean value) {
        preferences.edit().putBoolean(KEY_LIMITED_TRACKING, value).apply();
    }

    /**
     * @return whether the offerwall closes after a successful offer
     */
    public boolean isPreCloseOnSuccessFlag() {
        return preferences.getBoolean(KEY_PRE_CLOSE_ON_SUCCESS, false);
    }

    /**
     * @param value whether the offerwall closes after a successful offer
     */
    public void setPreCloseOnSuccessFlag(boolean value) {
        preferences.edit().putBoolean(KEY_PRE_CLOSE_ON_SUCCESS, value).apply();
    }

    /**
     * @return the asset (coin) value for the offerwall
     */
    public String getPreAssetValue() {
        return preferences.getString(KEY_PRE_ASSET_VALUE, "");
    }

    /**
     * @param value the asset (coin) value for the offerwall
     */
    public void setPreAssetValue(String value) {
        preferences.edit().putString(KEY_PRE_ASSET_VALUE, value).apply();
    }

    /**
     * @return whether the server enabled Facebook
     */
    public boolean isFacebookEnabled() {
        return preferences.getBoolean(KEY_FACEBOOK_ENABLED, false);
    }

    /**
     * @param value whether the server enabled Facebook
     */
    public void setFacebookEnabled(boolean value) {
        preferences.edit().putBoolean(KEY_FACEBOOK_ENABLED, value).apply();
    }

    /**
     * @return whether the server enabled Google+
     */
    public boolean isGooglePlusEnabled() {
        return preferences.getBoolean(KEY_GOOGLE_PLUS_ENABLED, false);
    }

    /**
     * @param value whether the server enabled Google+
     */
    public void setGooglePlusEnabled(boolean value) {
        preferences.edit().putBoolean(KEY_GOOGLE_PLUS_ENABLED, value).apply();
    }

    /**
     * @return the id of the last offerwall transaction
     */
    public String getTransactionId() {
        return preferences.getString(KEY_TRANSACTION_ID, "");
    }

    /**
     * @param value the id of the last offerwall transaction
     */
    public void setTransactionId(String value) {
        preferences.edit().putString(KEY_TRANSACTION_ID, value).apply();
    }

    /**
     * @return the points of the last offerwall transaction
     */
    public String getPoints() {
        return preferences.getString(KEY_POINTS, "");
    }

    /**
     * @param value the points of the last offerwall transaction
     */
    public void setPoints(String value) {
        preferences.edit().putString(KEY_POINTS, value).apply();
    }

    /**
     * @return the package whose install the offerwall waits for
     */
    public String getPackageInstall() {
        return preferences.getString(KEY_PACKAGE_INSTALL, "");
    }

    /**
     * @param value the package whose install the offerwall waits for
     */
    public void setPackageInstall(String value) {
        preferences.edit().putString(KEY_PACKAGE_INSTALL, value).apply();
    }

    /**
     * @return whether the last offerwall transaction is a web redirect
     */
    public boolean getWebdirect() {
        return preferences.getBoolean(KEY_WEBDIRECT, false);
    }

    /**
     * @param value whether the last offerwall transaction is a web redirect
     */
    public void setWebdirect(boolean value) {
        preferences.edit().putBoolean(KEY_WEBDIRECT, value).apply();
    }

    /**
     * @return whether the last offerwall transaction is an app install
     */
    public boolean getAppInstall() {
        return preferences.getBoolean(KEY_APP_INSTALL, false);
    }

    /**
     * @param value whether the last offerwall transaction is an app install
     */
    public void setAppInstall(boolean value) {
        preferences.edit().putBoolean(KEY_APP_INSTALL, value).apply();
    }

    /**
     * @return the install type stored with a transaction
     */
    public String getAppInstalledType() {
        return preferences.getString(KEY_APP_INSTALLED_TYPE, "");
    }
}
