package com.app.pokktsdk.model;

import android.content.SharedPreferences;

/**
 * The user's profile values from the config or the SNS profile, kept in SharedPreferences so they
 * survive a restart. Get it with TellalinStorage.getUserDetails.
 */
public class UserDetails {

    private static final String KEY_NAME = "name";
    private static final String KEY_AGE = "age";
    private static final String KEY_SEX = "sex";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_MARITAL_STATUS = "marital_status";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_FACEBOOK_ID = "facebook_id";
    private static final String KEY_TWITTER_HANDLE = "twitter_handle";
    private static final String KEY_EDUCATION = "education";
    private static final String KEY_NATIONALITY = "nationality";
    private static final String KEY_EMPLOYMENT = "employment";

    private final SharedPreferences preferences;

    public UserDetails(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * @return the user's name, "" when unknown
     */
    public String getName() {
        return preferences.getString(KEY_NAME, "");
    }

    /**
     * @param value the user's name
     */
    public void setName(String value) {
        preferences.edit().putString(KEY_NAME, value).apply();
    }

    /**
     * @return the user's age, "" when unknown
     */
    public String getAge() {
        return preferences.getString(KEY_AGE, "");
    }

    /**
     * @param value the user's age
     */
    public void setAge(String value) {
        preferences.edit().putString(KEY_AGE, value).apply();
    }

    /**
     * @return the user's sex, "" when unknown
     */
    public String getSex() {
        return preferences.getString(KEY_SEX, "");
    }

    /**
     * @param value the user's sex
     */
    public void setSex(String value) {
        preferences.edit().putString(KEY_SEX, value).apply();
    }

    /**
     * @return the user's location, "" when unknown
     */
    public String getLocation() {
        return preferences.getString(KEY_LOCATION, "");
    }

    /**
     * @param value the user's location
     */
    public void setLocation(String value) {
        preferences.edit().putString(KEY_LOCATION, value).apply();
    }

    /**
     * @return the user's marital status, "" when unknown
     */
    public String getMaritalStatus() {
        return preferences.getString(KEY_MARITAL_STATUS, "");
    }

    /**
     * @param value the user's marital status
     */
    public void setMaritalStatus(String value) {
        preferences.edit().putString(KEY_MARITAL_STATUS, value).apply();
    }

    /**
     * @return the user's birthday, "" when unknown
     */
    public String getBirthday() {
        return preferences.getString(KEY_BIRTHDAY, "");
    }

    /**
     * @param value the user's birthday
     */
    public void setBirthday(String value) {
        preferences.edit().putString(KEY_BIRTHDAY, value).apply();
    }

    /**
     * @return the user's Facebook id, "" when unknown
     */
    public String getFacebookID() {
        return preferences.getString(KEY_FACEBOOK_ID, "");
    }

    /**
     * @param value the user's Facebook id
     */
    public void setFacebookID(String value) {
        preferences.edit().putString(KEY_FACEBOOK_ID, value).apply();
    }

    /**
     * @return the user's Twitter handle, "" when unknown
     */
    public String getTwitterHandle() {
        return preferences.getString(KEY_TWITTER_HANDLE, "");
    }

    /**
     * @param value the user's Twitter handle
     */
    public void setTwitterHandle(String value) {
        preferences.edit().putString(KEY_TWITTER_HANDLE, value).apply();
    }

    /**
     * @return the user's education, "" when unknown
     */
    public String getEducationInformation() {
        return preferences.getString(KEY_EDUCATION, "");
    }

    /**
     * @param value the user's education
     */
    public void setEducationInformation(String value) {
        preferences.edit().putString(KEY_EDUCATION, value).apply();
    }

    /**
     * @return the user's nationality, "" when unknown
     */
    public String getNationality() {
        return preferences.getString(KEY_NATIONALITY, "");
    }

    /**
     * @param value the user's nationality
     */
    public void setNationality(String value) {
        preferences.edit().putString(KEY_NATIONALITY, value).apply();
    }

    /**
     * @return the user's employment status, "" when unknown
     */
    public String getEmploymentStatus() {
        return preferences.getString(KEY_EMPLOYMENT, "");
    }

    /**
     * @param value the user's employment status
     */
    public void setEmploymentStatus(String value) {
        preferences.edit().putString(KEY_EMPLOYMENT, value).apply();
    }
}
