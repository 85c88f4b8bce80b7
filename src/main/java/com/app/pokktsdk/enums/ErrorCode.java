/*
 * Pairs each error the SDK reports with the fixed text it is reported with: the constructor stores
 * the text, and getErrorDescription returns it unchanged.
 */
package com.app.pokktsdk.enums;

/**
 * Errors the SDK reports, each with the message it is reported with.
 */
public enum ErrorCode {
    /**
     * The two permission constants put the full Android permission name in their text, so the
     * message itself says which permission is missing.
     */
    PERMISSSION_ERROR_INTERNET("Permission android.permission.INTERNET is missing !"),
    PERMISSSION_ERROR_ACCESS_NETWORK_STATE("Permission android.permission.ACCESS_NETWORK_STATE is missing !"),
    ERROR_NO_CONNECTION("No internet connection !"),
    ERROR_GOOGLEPLAY_API_EXCEPTION("Google Play services are not available !"),
    ERROR_APPLICATION_ID("Invalid application id !"),
    ERROR_SECURITY_KEY("Invalid security key !"),
    ERROR_DATABASE_OPEN("Database could not be opened !"),
    ERROR_TRANSACTION_TABLE_INSERT("Insert into transaction table failed !"),
    ERROR_OFFER_TABLE_INSERT("Insert into offer table failed !"),
    ERROR_OFFER_TABLE_UPDATE("Update of offer table failed !"),
    ERROR_NOTIFICATION_TABLE_INSERT("Insert into notification table failed !");

    /**
     * Final and set once per constant, so a message can't change at run time.
     */
    private final String errorDescription;

    ErrorCode(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * @return the message this error is reported with
     */
    public String getErrorDescription() {
        return errorDescription;
    }
}
