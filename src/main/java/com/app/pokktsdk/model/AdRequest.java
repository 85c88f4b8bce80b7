package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;

/**
 * A request for an ad list: the network asked, the ad config, and whether the ad is being cached.
 */
public class AdRequest {

    private final Network network;
    private final AdConfig adConfig;
    private final boolean isCaching;

    public AdRequest(Network network, AdConfig adConfig, boolean isCaching) {
        this.network = network;
        this.adConfig = adConfig;
        this.isCaching = isCaching;
    }

    public Network getNetwork() {
        return network;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public boolean isCaching() {
        return isCaching;
    }
}
