package com.app.pokktsdk.enums;

/**
 * State of the video in PlayVideoCampaignActivity.
 */
public enum VideoPlayerState {
    INCOMPLETE,
    PLAYING,
    PAUSED,
    OBSCURED,
    SKIPPED,
    COMPLETE
}
