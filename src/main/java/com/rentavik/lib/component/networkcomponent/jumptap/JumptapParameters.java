package com.rentavik.lib.component.networkcomponent.jumptap;

/**
 * Parameter names for Jumptap. SHOULD_SEND_LOCATION takes "true" or "false", and
 * REFRESH_PERIOD_IN_SEC is counted in seconds.
 */
public class JumptapParameters {

    /**
     * Jumptap siteId
     */
    public static final String SITE_ID = "siteId";
    /**
     * Jumptap publisherId
     */
    public static final String PUBLISHER_ID = "publisherId";
    /**
     * Jumptap applicationId
     */
    public static final String APPLICATION_ID = "applicationId";
    /**
     * Jumptap applicationVersion
     */
    public static final String APPLICATION_VERSION = "applicationVersion";
    /**
     * Jumptap adSpot
     */
    public static final String AD_SPOT = "adSpot";
    /**
     * Is interstitial
     */
    public static final String IS_INTERSTITIAL = "isInterstitial";
    /**
     *  Dismiss label uses in interstitial
     */
    public static final String DISMISS_LABEL = "dismissLabel";
    /**
     * Specify whether the ad server should factor in the device's geographic
     * location into ad decision making.
     * The possible values are: true or false.
     */
    public static final String SHOULD_SEND_LOCATION = "shouldSendLocation";
    /**
     * Specify how often should an ad request be made in seconds
     */
    public static final String REFRESH_PERIOD_IN_SEC = "refreshPeriodInSec";
    /**
     * Width and height are separate keys here, unlike the single "widthxheight" value that
     * Greystripe's AD_SIZE uses.
     */
    public static final String AD_HEIGHT_KEY = "adHeight";
    public static final String AD_WIDTH_KEY = "adWidth";
    public static final String AD_TRANSPARENT_BGR_KEY = "transparentBgr";

    /**
     * Jumptap specific Targeting parameters
     */
    public static class JumptapTargeting {

        /**
         * Targeting keys, grouped below into location, demographic and general targeting.
         */
        public static class Keys {

            // Location-based targeting
            public static final String COUNTRY = "country";
            public static final String POSTAL_CODE = "postalCode";
            // Demographic targeting
            public static final String AGE = "age";
            /**
             * Takes Values.GENDER_MALE ("m") or Values.GENDER_FEMALE ("f").
             */
            public static final String GENDER = "gender";
            public static final String HHI = "hhi";
            // General Targeting
            public static final String ADULT_CONTENT = "adultContent";
            public static final String LANGUAGE = "language";
        }
        /**
         * Only gender has predefined values here. The other targeting keys take free values.
         */
        public static class Values {

            /**
             * A type of "m" is Male.
             */
            public static final String GENDER_MALE = "m";
            /**
             * A type of "f" is Female.
             */
            public static final String GENDER_FEMALE = "f";
        }
    }
}
