package com.app.pokktsdk.enums;

/**
 * Events of a local notification that are reported to the notification server.
 */
public enum PokktNotificationEvents {
    NOTIFICATION_SHOWN(1),
    NOTIFICATION_CLICKED(2);

    private final int value;

    PokktNotificationEvents(int value) {
        this.value = value;
    }

    /**
     * @return the event type sent to the notification server
     */
    public int getValue() {
        return value;
    }
}
