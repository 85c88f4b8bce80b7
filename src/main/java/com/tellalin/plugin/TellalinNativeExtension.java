package com.tellalin.plugin;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.util.Logger;
import com.tellalin.plugin.common.TellalinOfferwallDelegate;

/**
 * The plugin's start: the framework that loads the plugin hands it a listener, and the SDK's
 * offerwall events then reach that listener as (event, data) pairs.
 */
public class TellalinNativeExtension {

    /**
     * Implemented by the framework to receive the plugin's events.
     */
    public interface FrameworkListener {
        /**
         * @param event one of the TellalinToFrameworkEvents names
         * @param data the event's payload
         */
        void onEvent(String event, String data);
    }

    private static FrameworkListener frameworkListener;

    /**
     * Called by the framework when it loads the plugin: keeps its listener and registers the
     * plugin's offerwall delegate with the SDK.
     *
     * @param listener receives the events
     */
    public static void initialize(FrameworkListener listener) {
        frameworkListener = listener;
        DelegateFactory.setOfferwallDelegate(new TellalinOfferwallDelegate());
    }

    /**
     * Gives an event and its payload to the framework's listener.
     *
     * @param event event name
     * @param data event payload
     */
    public static void notifyFramework(String event, String data) {
        if (frameworkListener != null) {
            frameworkListener.onEvent(event, data);
        } else {
            Logger.e("TellalinNativeExtension: no framework listener for " + event);
        }
    }
}
