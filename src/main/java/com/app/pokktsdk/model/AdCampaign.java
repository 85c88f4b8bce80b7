package com.app.pokktsdk.model;

import android.content.Context;

import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad campaign from a network's ad list: the video or interstitial creative, what follows the
 * video, the texts and flags of the player, the reward (vc) and the trackers.
 */
public class AdCampaign implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Survey prefetch progress (percent of the video played) used when the ad list gives none.
     */
    private static final int DEFAULT_SURVEY_PREFETCH_PROGRESS = 50;

    private Network network;
    private String campaignFormUrl;
    private String offerId;
    private String campaignId;
    private String campaignDescription;
    private String maxLead;
    private String adId;
    private String trackId;
    private String expiryDays;
    private float vc;
    private int skip;
    private boolean gratified;

    private String interstitialCreative;
    private String interstitialBaseUrl;

    private FollowUpType followUpType = FollowUpType.NONE;
    private String bannerSrc;
    private String bannerClickUrl;
    private String surveyUrl;
    private String surveyFallbackUrl;
    private int surveyPrefetchProgress = DEFAULT_SURVEY_PREFETCH_PROGRESS;
    private CalendarEventInfo calendarEventInfo;

    private String contentTargetingId;
    private int backButtonDisableFlag;
    private String branding;
    private String customSkipMessage;
    private int allowMute;
    private int allowSkipConfirm;
    private String skipConfirmYesLabel;
    private String skipConfirmNoLabel;
    private String skipTimerMessage;
    private String incentiveMessage;
    private String gratificationMessage;
    private int gratificationTime;

    private String offerTitle;
    private String videoTime;
    private String campSuccessLimit;
    private String videoType;
    private String videoClickUrl;

    private String moatPartnerId;
    private HashMap<String, String> moatAdIds = new HashMap<>();
    private Map<String, List<String>> trackers = new HashMap<>();

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * @return the URL of the video (the campaign form)
     */
    public String getCampaignFormUrl() {
        return campaignFormUrl;
    }

    public void setCampaignFormUrl(String campaignFormUrl) {
        this.campaignFormUrl = campaignFormUrl;
    }

    /**
     * @param context    a context
     * @param folderName the video folder name (FileUtils.getVideoFolderName)
     * @return the local path of this campaign's video file
     */
    public String getVideoUrl(Context context, String folderName) {
        return FileUtils.getFileName(context, campaignFormUrl.trim(), folderName, false, network.getName());
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.campaignDescription = campaignDescription;
    }

    public void setMaxLead(String maxLead) {
        this.maxLead = maxLead;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    /**
     * @return how many days the cached offer is kept
     */
    public String getExpiryDays() {
        return expiryDays;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }

    /**
     * @return the reward (virtual currency) of this campaign
     */
    public float getVc() {
        return vc;
    }

    public void setVc(float vc) {
        this.vc = vc;
    }

    /**
     * @param vc the reward as text; text that is not a number gives 0
     */
    public void setVc(String vc) {
        try {
            this.vc = Float.parseFloat(vc);
        } catch (Exception e) {
            this.vc = 0;
        }
    }

    /**
     * @return seconds after which the video may be skipped; 0 when not set, -1 for no skip
     */
    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    /**
     * @param skip the skip time as text; text that is not a number gives 0
     */
    public void setSkip(String skip) {
        try {
            this.skip = Integer.parseInt(skip);
        } catch (Exception e) {
            this.skip = 0;
        }
    }

    public boolean isGratified() {
        return gratified;
    }

    public void setGratified(boolean gratified) {
        this.gratified = gratified;
    }

    public String getInterstitialCreative() {
        return interstitialCreative;
    }

    public void setInterstitialCreative(String interstitialCreative) {
        this.interstitialCreative = interstitialCreative;
    }

    public String getInterstitialBaseUrl() {
        return interstitialBaseUrl;
    }

    public void setInterstitialBaseUrl(String interstitialBaseUrl) {
        this.interstitialBaseUrl = interstitialBaseUrl;
    }

    /**
     * @return what follows the video; NONE unless the ad list gives a banner, survey or calendar
     */
    public FollowUpType getFollowUpType() {
        return followUpType;
    }

    public void setFollowUpType(FollowUpType followUpType) {
        this.followUpType = followUpType;
    }

    /**
     * @return the URL of the banner image
     */
    public String getBannerSrc() {
        return bannerSrc;
    }

    public void setBannerSrc(String bannerSrc) {
        this.bannerSrc = bannerSrc;
    }

    /**
     * @return whether this campaign has a banner; the caller checks that its file (getBannerUrl)
     * has been downloaded
     */
    public boolean isBannerAvailable() {
        return TellalinUtils.hasValue(bannerSrc);
    }

    /**
     * @param context    a context
     * @param folderName the image folder name (FileUtils.getImageFolderName)
     * @return the local path of this campaign's banner file
     */
    public String getBannerUrl(Context context, String folderName) {
        return FileUtils.getFileName(context, bannerSrc.trim(), folderName, false, network.getName());
    }

    public String getBannerClickUrl() {
        return bannerClickUrl;
    }

    public void setBannerClickUrl(String bannerClickUrl) {
        this.bannerClickUrl = bannerClickUrl;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getSurveyFallbackUrl() {
        return surveyFallbackUrl;
    }

    public void setSurveyFallbackUrl(String surveyFallbackUrl) {
        this.surveyFallbackUrl = surveyFallbackUrl;
    }

    /**
     * @return the video progress (percent) at which the survey is fetched; 100 or more turns the
     * prefetch off
     */
    public int getSurveyPrefetchProgress() {
        return surveyPrefetchProgress;
    }

    public void setSurveyPrefetchProgress(int surveyPrefetchProgress) {
        this.surveyPrefetchProgress = surveyPrefetchProgress;
    }

    public CalendarEventInfo getCalendarEventInfo() {
        return calendarEventInfo;
    }

    public void setCalendarEventInfo(CalendarEventInfo calendarEventInfo) {
        this.calendarEventInfo = calendarEventInfo;
    }

    public void setContentTargetingId(String contentTargetingId) {
        this.contentTargetingId = contentTargetingId;
    }

    /**
     * @return -1 back button disabled, 0 as the AdConfig says, 1 enabled
     */
    public int getBackButtonDisableFlag() {
        return backButtonDisableFlag;
    }

    public void setBackButtonDisableFlag(int backButtonDisableFlag) {
        this.backButtonDisableFlag = backButtonDisableFlag;
    }

    public String getBranding() {
        return branding;
    }

    public void setBranding(String branding) {
        this.branding = branding;
    }

    public String getCustomSkipMessage() {
        return customSkipMessage;
    }

    public void setCustomSkipMessage(String customSkipMessage) {
        this.customSkipMessage = customSkipMessage;
    }

    /**
     * @return -1, 0 (as the AdConfig says) or 1, like getBackButtonDisableFlag
     */
    public int getAllowMute() {
        return allowMute;
    }

    public void setAllowMute(int allowMute) {
        this.allowMute = allowMute;
    }

    /**
     * @return -1, 0 (as the AdConfig says) or 1, like getBackButtonDisableFlag
     */
    public int getAllowSkipConfirm() {
        return allowSkipConfirm;
    }

    public void setAllowSkipConfirm(int allowSkipConfirm) {
        this.allowSkipConfirm = allowSkipConfirm;
    }

    public String getSkipConfirmYesLabel() {
        return skipConfirmYesLabel;
    }

    public void setSkipConfirmYesLabel(String skipConfirmYesLabel) {
        this.skipConfirmYesLabel = skipConfirmYesLabel;
    }

    public String getSkipConfirmNoLabel() {
        return skipConfirmNoLabel;
    }

    public void setSkipConfirmNoLabel(String skipConfirmNoLabel) {
        this.skipConfirmNoLabel = skipConfirmNoLabel;
    }

    public String getSkipTimerMessage() {
        return skipTimerMessage;
    }

    public void setSkipTimerMessage(String skipTimerMessage) {
        this.skipTimerMessage = skipTimerMessage;
    }

    public String getIncentiveMessage() {
        return incentiveMessage;
    }

    public void setIncentiveMessage(String incentiveMessage) {
        this.incentiveMessage = incentiveMessage;
    }

    public String getGratificationMessage() {
        return gratificationMessage;
    }

    public void setGratificationMessage(String gratificationMessage) {
        this.gratificationMessage = gratificationMessage;
    }

    /**
     * @return seconds of the video after which a rewarded ad is gratified
     */
    public int getGratificationTime() {
        return gratificationTime;
    }

    public void setGratificationTime(int gratificationTime) {
        this.gratificationTime = gratificationTime;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public void setCampSuccessLimit(String campSuccessLimit) {
        this.campSuccessLimit = campSuccessLimit;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public void setVideoClickUrl(String videoClickUrl) {
        this.videoClickUrl = videoClickUrl;
    }

    public String getMoatPartnerId() {
        return moatPartnerId;
    }

    public void setMoatPartnerId(String moatPartnerId) {
        this.moatPartnerId = moatPartnerId;
    }

    /**
     * @return the Moat ids of this ad; empty when there are none
     */
    public HashMap<String, String> getMoatAdIds() {
        return moatAdIds;
    }

    public void setMoatAdIds(HashMap<String, String> moatAdIds) {
        this.moatAdIds = moatAdIds;
    }

    /**
     * @return the tracker URLs by event (PokktEvents.getDescription()); empty when there are none
     */
    public Map<String, List<String>> getTrackers() {
        return trackers;
    }

    public void setTrackers(Map<String, List<String>> trackers) {
        this.trackers = trackers;
    }
}
