/*
 * Holds the details of a calendar event that an AdCampaign keeps for its CALENDAR follow-up. Every
 * field is a string read and written through a plain getter and setter, with no parsing or checks.
 */
package com.app.pokktsdk.model;

import java.io.Serializable;

/**
 * A calendar event offered after a video, as the ad list gives it.
 */
public class CalendarEventInfo implements Serializable {

    /**
     * Needed because AdCampaign is Serializable and holds this object in a non-transient field, so
     * serializing a campaign serializes this too.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String bannerSource;
    /**
     * Frequency and its count stay text as the ad list gives them; nothing here checks that the
     * count is a number.
     */
    private String frequency;
    private String frequencyCount;
    /**
     * Start and end times are kept in whatever text form they arrive in, and no order between them
     * is enforced here.
     */
    private String startTime;
    private String endTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBannerSource() {
        return bannerSource;
    }

    public void setBannerSource(String bannerSource) {
        this.bannerSource = bannerSource;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getFrequencyCount() {
        return frequencyCount;
    }

    public void setFrequencyCount(String frequencyCount) {
        this.frequencyCount = frequencyCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
