/*
 * Holds one notification event in four settable fields: the event type from
 * PokktNotificationEvents, and the notification's id, UUID and timestamp as strings. There are no
 * checks or defaults, so each field stays null until its setter runs.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.PokktNotificationEvents;

/**
 * A notification event to report to the notification server.
 */
public class NotificationEventInfo {

    private PokktNotificationEvents eventType;
    private String notificationId;
    private String notificationUUID;
    /**
     * The timestamp is kept as text and never parsed here, so whatever format the caller sets
     * passes through unchanged.
     */
    private String notificationTimestamp;

    public PokktNotificationEvents getEventType() {
        return eventType;
    }

    public void setEventType(PokktNotificationEvents eventType) {
        this.eventType = eventType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationUUID() {
        return notificationUUID;
    }

    public void setNotificationUUID(String notificationUUID) {
        this.notificationUUID = notificationUUID;
    }

    public String getNotificationTimestamp() {
        return notificationTimestamp;
    }

    public void setNotificationTimestamp(String notificationTimestamp) {
        this.notificationTimestamp = notificationTimestamp;
    }
}
