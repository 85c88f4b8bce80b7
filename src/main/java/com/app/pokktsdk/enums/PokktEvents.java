package com.app.pokktsdk.enums;

/**
 * Events of an ad campaign. The value is the event type sent to the ad server; the description is
 * the key of the campaign's tracker URLs in the ad list's "trackers" object.
 */
public enum PokktEvents {
    VIDEO_EVENT_PLAY_BUTTON_CLICK(1, "playButtonClick"),
    VIDEO_EVENT_CREATIVE_VIEW(2, "creativeView"),
    VIDEO_EVENT_IMPRESSION(3, "impression"),
    VIDEO_EVENT_START(4, "start"),
    VIDEO_EVENT_FIRSTQUARTILE(5, "firstQuartile"),
    VIDEO_EVENT_MIDPOINT(6, "midpoint"),
    VIDEO_EVENT_THIRDQUARTILE(7, "thirdQuartile"),
    VIDEO_EVENT_COMPLETE(8, "complete"),
    VIDEO_EVENT_MUTE(9, "mute"),
    VIDEO_EVENT_UNMUTE(10, "unmute"),
    VIDEO_EVENT_PAUSE(11, "pause"),
    VIDEO_EVENT_SKIP(12, "skip"),
    VIDEO_EVENT_CLOSED(13, "close"),
    VIDEO_EVENT_VIEW_CLICK(14, "click"),
    VIDEO_EVENT_BANNER_CLICK(15, "bannerClick"),
    VIDEO_EVENT_GRATIFICATION(16, "gratification"),
    VIDEO_EVENT_FILE_ERROR(17, "fileError"),
    VIDEO_EVENT_PLAY_ERROR(18, "playError"),
    SURVEY_FETCH_EVENT(19, "surveyFetch"),
    SURVEY_SHOWN_EVENT(20, "surveyShown"),
    CALENDAR_EVENT_ADDED(21, "calendarEventAdded"),
    VIDEO_EVENT_AD_AVAILABLE(22, "adAvailable"),
    APP_INSTALLED_SUCCESS(23, "appInstalled");

    private final int value;
    private final String description;

    PokktEvents(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * @return the event type sent to the ad server
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the key of this event's tracker URLs in a campaign's trackers
     */
    public String getDescription() {
        return description;
    }
}
