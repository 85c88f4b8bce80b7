package com.rentavik.lib.component.networkcomponent.millennial;

/**
 * Parameter names for Millennial. LOCATION_ALLOWED and GOAL_ID are plain string keys like the
 * rest.
 */
public class MillennialParameters {

    /**
     * Refers to the Millennial apId
     */
    public static final String AP_ID = "apID";
    /**
     * Used to get an interstitial ad
     */
    public static final String IS_INTERSTITIAL = "isInterstitial";
    /**
     * Whether screen density should be ignored
     */
    public static final String IGNORE_DENSITY = "ignoreDensity";
    /**
     * Ad type for ad request
     */
    public static final String AD_TYPE = "adType";
    /**
     * Specify if send location should be enabled
     */
    public static final String LOCATION_ALLOWED = "locationAllowed";
    /**
     * ID of goal
     */
    public static final String GOAL_ID = "goalId";
    /**
     * Millennial customized targeting keys
     */
    public static class MillennialTargeting {

        /**
         * Targeting keys. Keys are matched by their string text, so changing a string changes
         * which key is sent, while renaming a constant does not.
         */
        public static class Keys {

            public static final String AGE = "age";
            public static final String CHILDREN = "children";
            public static final String EDUCATION = "education";
            public static final String ETHNICITY = "ethnicity";
            public static final String GENDER = "gender";
            public static final String INCOME = "income";
            public static final String KEYWORDS = "keywords";
            public static final String MARTIAL = "martial";
            public static final String ORIENTATION = "orientation";
            public static final String POLITICS = "politics";
            public static final String ZIP = "zip";
        }

        public static class Values {

            /**
             * Value for the EDUCATION key.
             */
            public static final String EDUCATION_UNKNOWN = "unknown";
        }
    }
}
