/*
 * Bundles what one download needs: the URL, the DownloadType that picks the folder the file is
 * kept in, and the campaign, offer, expiry and AdConfig the file belongs to. It is a plain mutable
 * holder, so fields stay null or 0 until a caller sets them one by one.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.enums.DownloadType;

/**
 * What a DownloadTask fetches, and for which campaign and offer.
 */
public class DownloaderInfo {

    private String url;
    /**
     * The description of this value is only a short name for logs; the type itself decides the
     * folder.
     */
    private DownloadType downloadType;
    private AdCampaign campaign;
    /**
     * 0 until set.
     */
    private int connectTimeOut;
    private String offerId;
    /**
     * Text, as AdCampaign.getExpiryDays gives it: the days a cached offer is kept.
     */
    private String expiryDays;
    private AdConfig adConfig;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public AdCampaign getCampaign() {
        return campaign;
    }

    public void setCampaign(AdCampaign campaign) {
        this.campaign = campaign;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getExpiryDays() {
        return expiryDays;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }
}
