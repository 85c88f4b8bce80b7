package com.app.pokktsdk.enums;

/**
 * The analytics that the SDK's events go to, chosen in TellalinConfig.
 */
public enum AnalyticsType {
    NONE,
    GOOGLE_ANALYTICS
}
