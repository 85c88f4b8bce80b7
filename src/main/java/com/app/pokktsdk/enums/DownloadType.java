package com.app.pokktsdk.enums;

/**
 * What a DownloadTask fetches; it picks the folder the file is kept in.
 */
public enum DownloadType {
    VIDEO_DOWNLOAD("video"),
    IMAGE_DOWNLOAD("image"),
    NOTIFICATION_IMAGE_DOWNLOAD("notification image");

    private final String description;

    DownloadType(String description) {
        this.description = description;
    }

    /**
     * @return a short name of the download kind, for logs
     */
    public String getDescription() {
        return description;
    }
}
