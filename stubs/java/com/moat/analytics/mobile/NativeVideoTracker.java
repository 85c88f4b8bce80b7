/*
 * Stand-in for com.moat.analytics.mobile.NativeVideoTracker of the Moat analytics library, an
 * optional library of the host app. Only the members the SDK calls.
 */
package com.moat.analytics.mobile;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

public interface NativeVideoTracker {

    void setDebug(boolean debug);

    boolean trackVideoAd(Map<String, String> adIds, MediaPlayer player, View view);

    void dispatchEvent(Map<String, Object> event);
}
