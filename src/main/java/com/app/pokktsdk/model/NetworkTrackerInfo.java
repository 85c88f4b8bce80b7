package com.app.pokktsdk.model;

/**
 * An event of a mediated network to report to the ad server: the network id, the event type
 * (a PokktEvents value) and how often it happened.
 */
public class NetworkTrackerInfo {

    private final int networkId;
    private final int eventType;
    private final int count;

    public NetworkTrackerInfo(int networkId, int eventType, int count) {
        this.networkId = networkId;
        this.eventType = eventType;
        this.count = count;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getCount() {
        return count;
    }
}
