package com.rentavik.lib.component.networkcomponent.greystripe;

/**
 * Parameter names for Greystripe. AD_SIZE takes one of the package-private AD_SIZE_* strings,
 * which are "widthxheight" or "interstitial".
 */
public class GreystripeParameters {

    /**
     * Targeting parameters
     */
    public static class GreystripeTargeting {

        public static class Keys {

            /**
             * Key whose enabling value is Values.USE_GEO_LOCATION_TRUE, the text "true".
             */
            public static final String USE_GEO_LOCATION = "useGeoLocation";
        }

        public static class Values {

            public static final String USE_GEO_LOCATION_TRUE = "true";
        }
    }
    /**
     * Application id
     */
    public static final String APP_ID = "appId";

    // Ad Sizes
    /**
     * The name of a parameter used to identify what size of ads to show.
     * Use one of the AD_SIZE_* formats.
     */
    public static final String AD_SIZE = "adSize";
    /**
     * Banner size in the format of "widthxheight"
     */
    static final String AD_SIZE_320_50 = "320x50";
    /**
     * MREC size in the format of "widthxheight"
     */
    static final String AD_SIZE_300_250 = "300x250";
    /**
     * Leaderboard size in the format of "widthxheight"
     */
    static final String AD_SIZE_728_90 = "728x90";
    /**
     * Use to get an interstitial ad
     */
    static final String AD_SIZE_INTERSTITIAL = "interstitial";
}
