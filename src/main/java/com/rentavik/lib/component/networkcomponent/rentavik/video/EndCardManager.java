/*
 * Shows an HTML end card in a full-screen MRAID overlay after a video ends, and reports back when
 * that overlay closes. The constructor reads the script from the current state's response data,
 * rejects null or empty script, and wraps it in an HTML page when needed; videoEnd then loads it
 * into an MraidView and shows it. As the overlay's listener, it finishes any Rentavik full-screen
 * activity still open when shown, pauses and resumes the overlay on screen-off and unlock
 * broadcasts, and on close unregisters that receiver and tells the adaptor listener the
 * full-screen ad was dismissed.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptInterstitialOverlay;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidFullscreenOverlay;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

/**
 * Rentavik video EndCard manager
 */
public class EndCardManager implements OverlayContainer.IOverlayListener, IEndCardListener {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = EndCardManager.class.getSimpleName();

    /**
     * The "?" in the centred div is the slot for the script; replace only scans this template, so
     * any "?" inside the inserted script is left untouched.
     */
    private static final String HTML_WRAPPER = "<html><head><meta name='viewport' content='user-scalable=no initial-scale=1.0' /><title>Advertisement</title></head>" +
        "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">" +
        "<div align=\"center\">?</div></body></html>";

    private final Context mContext;
    protected final IRentavikAdaptorListener mAdaptorListener;

    private final ComponentState mCurrentState;
    private final ResponseBean.ResponseData mResponseData;

    /**
     * Stays null until videoEnd builds the overlay, which is why the broadcast receiver checks it
     * before pausing or resuming.
     */
    private ScriptInterstitialOverlay<?> mFullscreenView;
    /**
     * Set when the overlay is shown and cleared on close, so it is non-null only while registered.
     */
    private BroadcastReceiver mBroadcastReceiver;

    protected String mScriptContent;

    public EndCardManager(Context context, ComponentState currentState, IRentavikAdaptorListener adaptorListener) {
        mContext = context;
        mCurrentState = currentState;
        mAdaptorListener = adaptorListener;
        mResponseData = mCurrentState.getResponseData();

        String scriptContent = mResponseData.getData();
        // An empty or missing script makes construction fail with IllegalArgumentException, so no
        // manager exists without content to show.
        if (null == scriptContent || 0 == scriptContent.length()) {
            LOG.logWarning(TAG, "Invalid script data: null");
            throw new IllegalArgumentException("Script data can not be null or empty");
        }

        // we get only script content so we need to wrap it into html code
        mScriptContent = wrapHtmlIfNeed(scriptContent);
    }

    /**
     * Matches "<html" only in all-lower or all-upper case, so a tag written "<Html" is not matched
     * and gets wrapped; a bare "<script>…</script>" ends up inside the wrapper's div.
     */
    private static String wrapHtmlIfNeed(String scriptBody) {
        if (!scriptBody.contains("<html") && !scriptBody.contains("<HTML")) {
            scriptBody = HTML_WRAPPER.replace("?", scriptBody);
        }
        return scriptBody;
    }

    public void onShowOverlay() {
        // Both the static holder and its referent are checked, since either may be absent.
        if (null != RentavikFullscreenActivity.sActiveActivity) {
            Activity activityInFullscreenMode = RentavikFullscreenActivity.sActiveActivity.get();
            if (null != activityInFullscreenMode) {
                activityInFullscreenMode.finish();
            }
        }

        // ACTION_USER_PRESENT fires when the device is unlocked, ACTION_SCREEN_OFF when the screen
        // turns off; these drive resume and pause of the end card.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_USER_PRESENT.equals(action) && mFullscreenView != null) {
                    mFullscreenView.onResume(null);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action) && mFullscreenView != null) {
                    mFullscreenView.onPause(null);
                }
            }
        };

        // Registered on the application context, not an activity, and must be paired with the
        // unregister in onCloseOverlay.
        mContext.getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void onCloseOverlay() {
        if (null != mBroadcastReceiver) {
            // Clearing the field afterwards makes a repeated close skip this call, since Android
            // throws IllegalArgumentException when unregistering a receiver that is not
            // registered.
            mContext.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        // Sent on every close, whether or not a receiver was registered.
        mAdaptorListener.dismissedFullscreen(RentavikVideoAdaptor.FULLSCREEN_INFO);
    }

    @Override
    public void videoEnd() {
        showEndCard();
    }

    /**
     * Starts End card presentation
     */
    private void showEndCard() {
        MraidView mraidView = new MraidView(mContext);
        // A null base URL and null MIME type are passed, so only the page text and its utf-8
        // encoding are given.
        mraidView.loadDataWithBaseURL(null, mScriptContent, null, "utf-8", null);

        mFullscreenView = new MraidFullscreenOverlay(mraidView);
        Integer skipButtonActivationTime = mResponseData.getSkipButtonActivationTime();
        if (null != skipButtonActivationTime) {
            // The response value is multiplied by 1000, so 5 becomes 5000; when it is absent, the
            // overlay keeps its own timeout.
            mFullscreenView.setCloseButtonActivationTimeout(skipButtonActivationTime * 1000);
        }
        
        // The listener is attached before showOverlayed so the show and close callbacks reach this
        // manager.
        mFullscreenView.setOverlayListener(this);
        mFullscreenView.showOverlayed();
    }
}
