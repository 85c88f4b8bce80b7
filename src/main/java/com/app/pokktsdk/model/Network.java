package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.util.Parser;

import java.io.Serializable;
import java.util.Map;

/**
 * An ad network from the mediation list: its name, how it is integrated ("S2S" or "SDK"), the
 * AdNetwork class that serves an SDK network, its id and custom data, and which ad types it serves.
 */
public class Network implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String className;
    private final String integrationType;
    private final String networkId;
    private final Map<String, String> customData;
    private long cachingTimeOut;
    private int isIncent;
    private int isNonIncent;

    /**
     * @param name            network name, e.g. "TELLALIN"
     * @param className       the AdNetwork class of an SDK network
     * @param integrationType "S2S" or "SDK"
     * @param networkId       the network's id on the ad server
     * @param customData      the network's custom data as a JSON object text (may be empty)
     */
    public Network(String name, String className, String integrationType, String networkId, String customData) {
        this.name = name;
        this.className = className;
        this.integrationType = integrationType;
        this.networkId = networkId;
        this.customData = Parser.parseCustomNetworkData(customData);
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public String getNetworkId() {
        return networkId;
    }

    /**
     * @return the custom data as key/value pairs; empty when there is none
     */
    public Map<String, String> getCustomData() {
        return customData;
    }

    /**
     * @return how long caching an ad may take, in milliseconds; 0 when the network sets none
     */
    public long getCachingTimeOut() {
        return cachingTimeOut;
    }

    public void setCachingTimeOut(long cachingTimeOut) {
        this.cachingTimeOut = cachingTimeOut;
    }

    /**
     * @param isIncent 1 when the network serves rewarded ads
     */
    public void setIsIncent(int isIncent) {
        this.isIncent = isIncent;
    }

    /**
     * @param isNonIncent 1 when the network serves non-rewarded ads
     */
    public void setIsNonIncent(int isNonIncent) {
        this.isNonIncent = isNonIncent;
    }

    /**
     * @return whether this network serves the kind of ad (rewarded or not) that adConfig asks for
     */
    public boolean isAdTypeSupported(AdConfig adConfig) {
        return adConfig.isRewarded() ? isIncent == 1 : isNonIncent == 1;
    }
}
