package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.PokktEvents;

/**
 * An event to send: to the ad server (event type) or to a campaign's trackers (campaign and
 * tracker type, the key of its tracker URLs).
 */
public class EventInfo {

    private PokktEvents eventType;
    private AdCampaign adCampaign;
    private String trackerType;

    public PokktEvents getEventType() {
        return eventType;
    }

    public void setEventType(PokktEvents eventType) {
        this.eventType = eventType;
    }

    public AdCampaign getAdCampaign() {
        return adCampaign;
    }

    public void setAdCampaign(AdCampaign adCampaign) {
        this.adCampaign = adCampaign;
    }

    public String getTrackerType() {
        return trackerType;
    }

    public void setTrackerType(String trackerType) {
        this.trackerType = trackerType;
    }
}
