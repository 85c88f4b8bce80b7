/*
 * Holds string constants that name the parameters of an Inmobi network component: app id, ad unit,
 * test mode, interstitial flag and log level, plus a nested set of targeting key names. The class
 * has no state or behaviour of its own, so changing a string value changes the key that every
 * lookup using that constant matches, while renaming a constant only changes Java references.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

public class InmobiParameters {

    /**
     * Refers to the Inmobi app id
     */
    public static final String APP_ID = "appId";
    /**
     * Refers to the Inmobi ad unit
     */
    public static final String AD_UNIT = "adUnit";
    /**
     * Set to true to make request with test mode
     */
    public static final String TEST_MODE = "testMode";
    /**
     * Used to get an interstitial ad
     */
    public static final String IS_INTERSTITIAL = "isInterstitial";
    /**
     * Log level
     */
    public static final String LOG_LEVEL = "logLevel";
    /**
     * Possible logLevel
     */
    public static final String LOG_LEVEL_VERBOSE = "verbose";

    /**
     * Inmobi customized targeting keys
     */
    public static class InmobiTargeting {

        /**
         * Only key names are held here; there is no Values class of allowed values like the one in
         * the Greystripe, Jumptap and Millennial parameter classes.
         */
        public static class Keys {

            public static final String AGE = "age";
            public static final String DATE_OF_BIRTH = "dateOfBirth";
            public static final String CITY = "city";
            public static final String COUNTRY = "country";
            public static final String STATE = "state";
            public static final String AREA_CODE = "areaCode";
            public static final String EDUCATION_TYPE = "educationType";
            public static final String ETHNICITY_TYPE = "ethnicityType";
            /**
             * Several of these strings, such as "age", "country" and "postalCode", are the same as
             * keys in the other networks' targeting classes.
             */
            public static final String POSTAL_CODE = "postalCode";
            public static final String GENDER_TYPE = "genderType";
            public static final String INCOME_KEY = "income";
            public static final String INTERESTS_KEY = "interests";
            public static final String KEYWORDS_KEY = "keywords";
            public static final String LOCATION_ALOWED = "locationAllowed";
            public static final String SEARCH_STRING = "searchString";
            public static final String DEVICE_ID_MASK = "deviceIdMask";
            public static final String ID_TYPE = "idType";
            public static final String ID_TYPE_VALUE = "idTypeValue";
        }
    }
}
