package com.app.pokktsdk.enums;

/**
 * What is shown after a video ends: nothing, a banner, a survey or a calendar event.
 */
public enum FollowUpType {
    NONE,
    BANNER,
    SURVEY,
    CALENDAR
}
