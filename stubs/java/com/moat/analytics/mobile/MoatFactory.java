/*
 * Stand-in for com.moat.analytics.mobile.MoatFactory of the Moat analytics library, an optional
 * library of the host app. Only the members the SDK calls; its trackers measure nothing.
 */
package com.moat.analytics.mobile;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

public abstract class MoatFactory {

    public static MoatFactory create(Activity activity) {
        return new MoatFactory() {
            @Override
            public NativeVideoTracker createNativeVideoTracker(String partnerCode) {
                return new NativeVideoTracker() {
                    @Override
                    public void setDebug(boolean debug) {
                    }

                    @Override
                    public boolean trackVideoAd(Map<String, String> adIds, MediaPlayer player, View view) {
                        return true;
                    }

                    @Override
                    public void dispatchEvent(Map<String, Object> event) {
                    }
                };
            }
        };
    }

    public abstract NativeVideoTracker createNativeVideoTracker(String partnerCode);
}
