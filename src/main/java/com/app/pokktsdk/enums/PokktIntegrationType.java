package com.app.pokktsdk.enums;

/**
 * Which parts of the SDK an app integrates: video ads and the offerwall, or the offerwall only.
 */
public enum PokktIntegrationType {
    INTEGRATION_TYPE_ALL,
    INTEGRATION_TYPE_OFFERWALL_ONLY
}
