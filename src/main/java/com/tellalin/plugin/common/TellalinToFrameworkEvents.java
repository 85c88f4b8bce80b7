/*
 * Defines the event names that the plugin passes to TellalinNativeExtension.notifyFramework, each
 * paired with a string payload. The constants are protected, so only classes in this package or
 * subclasses can read them, which covers the offerwall delegate that sends them.
 */
package com.tellalin.plugin.common;

public class TellalinToFrameworkEvents {
    protected static final String TELLALIN_INITIALISED_EVENT            = "TellalinInitialised";
    /**
     * Sent with the payload "true" or "false".
     */
    protected static final String CAMPAIGN_AVAILABILITY_EVENT        = "CampaignAvailability";
    protected static final String AD_DISPLAYED_EVENT                 = "AdDisplayed";
    protected static final String AD_CLOSED_EVENT                    = "AdClosed";
    protected static final String AD_AVAILABILITY_EVENT              = "AdAvailability";
    protected static final String AD_GRATIFIED_EVENT                 = "AdGratified";
    protected static final String AD_COMPLETED_EVENT                 = "AdCompleted";
    protected static final String AD_CACHING_COMPLETED_EVENT         = "AdCachingCompleted";
    protected static final String AD_CACHING_FAILED_EVENT            = "AdCachingFailed";
    protected static final String AD_SKIPPED_EVENT                   = "AdSkipped";
    /**
     * Sent with the coin count as decimal text, so 50 coins give "50".
     */
    protected static final String COIN_RESPONSE_EVENT                = "CoinResponse";
    protected static final String COIN_RESPONSE_WITH_TRANS_ID_EVENT  = "CoinResponseWithTransId";
    /**
     * Always sent with the payload "0"; the error text is not passed on.
     */
    protected static final String COIN_RESPONSE_FAILED_EVENT         = "CoinResponseFailed";
    /**
     * Sent with an empty payload.
     */
    protected static final String OFFERWALL_CLOSED_EVENT             = "OfferwallClosed";
}
