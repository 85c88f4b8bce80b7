/*
 * Carries one notification in fourteen string fields, each with its own getter and setter, and no
 * logic, checks or defaults, so every field is null until set. Because the class implements
 * Serializable, a whole instance can be written out and read back with standard Java
 * serialization.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * A local notification pulled from the notification server, with its schedule (repeat by,
 * frequency, dates, hour, days); all values are kept as text, as the server and tbl_notification
 * hold them.
 */
public class PokktNotification implements Serializable {

    /**
     * Fixed at 1, so a serialized copy stays readable after compatible field changes. Changing it
     * makes older serialized copies fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String appId;
    private String header;
    private String body;
    private String imageUrl;
    private String imageLocalPath;
    private String uuid;
    private String timeStamp;
    private String updatedTime;
    /**
     * Schedule values such as hour or frequency are not parsed here. A value that is not a number
     * only fails where a caller converts it.
     */
    private String repeatBy;
    private String frequency;
    private String dates;
    private String hour;
    private String days;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    /**
     * The accessor names differ from the field uuid. Under the JavaBeans convention, a name whose
     * first two letters are capitals keeps its case, so bean tools see a property named UUID
     * rather than uuid.
     */
    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getRepeatBy() {
        return repeatBy;
    }

    public void setRepeatBy(String repeatBy) {
        this.repeatBy = repeatBy;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
