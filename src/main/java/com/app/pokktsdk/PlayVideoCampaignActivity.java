/*
 * Plays one video ad full screen and then runs its follow-up: a banner image, a survey web page or
 * a calendar event. onCreate reads the ad config and campaign from the launching intent, resolves
 * each campaign setting against the config defaults, and wires the VideoView listeners. Playback
 * begins in the prepared listener, which also starts a 100 ms CountDownTimer that advances
 * currentVideoTime and drives onProgressUpdate for the progress bar, skip countdown, survey
 * prefetch and quartile trackers. The shared playerState field decides whether the lifecycle
 * callbacks, the focus handler and the skip dialog may resume playback, and whether gratifyUser
 * grants a reward. Completion grants the reward and branches on the follow-up type. Closing after
 * setup goes through onVideoClosed, which deletes files or checks a partial reward, notifies the
 * delegate, restores the music volume and finishes, while setup failures release the play lock and
 * finish directly.
 */
package com.app.pokktsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.pokktsdk.delegates.PokktCustomNetworkAdDelegate;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.ManifestData;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;
import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.NativeVideoTracker;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Expects the launching intent to carry a serializable AdConfig under "adConfig", an AdCampaign
 * under "videoCampaign", and the booleans "isCaching" and "isShowCaseApp". TellalinState must
 * already hold a TellalinConfig, whose application id names the video and image folders. Every
 * view is looked up by resource name at run time, so the host app's resources must define the
 * layouts and ids used below.
 */
public class PlayVideoCampaignActivity extends Activity {

    private VideoView videoView;
    private AdConfig adConfig;
    /**
     * Survey view inflated by loadSurvey and made the content view by showSurvey; null until a
     * survey is loaded.
     */
    private View surveyLayout;
    /**
     * Derived from the config's application id in onCreate and used to locate the cached video,
     * and for other networks to delete it on close.
     */
    private String videoFoldername;
    /**
     * Folder in which the campaign's banner image is looked up after completion.
     */
    private String imageFoldername;
    private TextView tvTotalDuration;
    private ImageButton skipButton;
    private ProgressBar progressBar;
    /**
     * The single progress timer; null whenever it is stopped, which is what lets startTimer create
     * a new one.
     */
    private CountDownTimer timer;
    /**
     * Playback position in milliseconds as counted by the timer, not read from the player: each
     * 100 ms tick that finds the video playing adds 100. It feeds the progress bar, the skip
     * countdown, the quartiles, the seek on resume and the partial reward check in onVideoClosed.
     */
    private int currentVideoTime = 0;
    private TextView skipText;
    /**
     * Set once a follow-up layout replaces the video; onBackPressed then closes the ad instead of
     * applying the back-button-disabled rule.
     */
    private boolean isBannerVisible = false;
    private boolean isSurveyVisible = false;
    /**
     * Countdown template containing "##", replaced by the seconds left before the skip button
     * appears.
     */
    private String skipMessage;
    private TextView incentText;
    private ImageButton muteButton;
    /**
     * Reward hint shown next to the skip button on rewarded ads once skipping is possible.
     */
    private String incentMessage;
    /**
     * Starts true, but onCreate overwrites it from the config and clears it when the campaign skip
     * time is -1. It is read when listeners are set up, so the skip button gets a click handler
     * only if it is true at that moment, and onProgressUpdate shows neither countdown nor button
     * when it is false.
     */
    private boolean shouldSkip = true;
    private boolean isIncentivised = false;
    /**
     * Replaced in onCreate by the campaign from the intent; the empty instance only keeps the
     * field non-null until then.
     */
    private AdCampaign videoCampaign = new AdCampaign();
    /**
     * Playback lifecycle: INCOMPLETE until the first preparation, then PLAYING; PAUSED after
     * onPause, a click-through or the skip dialog; OBSCURED after focus loss; COMPLETE after
     * completion or a granted partial reward; SKIPPED after a skip. resumeVideoPlayback, onPause,
     * the focus handler and gratifyUser each branch on it.
     */
    private VideoPlayerState playerState;
    /**
     * True when the video was stored beforehand and plays from the local video folder; false when
     * it streams from the campaign form URL, which brings in the buffering spinner handling.
     */
    private boolean isCached;
    /**
     * Ensures the survey page is loaded at most once, whether by the prefetch in onProgressUpdate
     * or by showSurvey.
     */
    private boolean isSurveyFetched = false;
    /**
     * Number of quartile trackers already fired, from 0 to 3; onProgressUpdate raises it by at
     * most one per tick, so the events go out in order.
     */
    private byte quartile = 0;
    /**
     * Holds the last URL built by buildSurveyUrl and stays null while the campaign has no survey
     * URL.
     */
    private String surveyUrl;
    /**
     * Config taken from TellalinState in onCreate and passed on to onVideoClosed, the session
     * counter and the survey URL builder.
     */
    private TellalinConfig tellalinConfig;
    /**
     * Created in onCreate only when the analytics classes load and the campaign has a partner id;
     * each later use repeats that same check before touching it.
     */
    private NativeVideoTracker moatVideoTracker;
    /**
     * In showcase mode plays do not raise the watched count and the survey URL omits the package
     * parameters.
     */
    private boolean isForShowCaseApp = false;
    /**
     * Whether a skip tap asks for confirmation first; resolved in onCreate from the campaign flag
     * and the config.
     */
    private boolean isAllowSkipConfirm;
    /**
     * The player mute chosen with the mute button, kept apart from the device's music volume;
     * onPrepared reapplies it to every prepared player.
     */
    private boolean isMuted = false;
    /**
     * Player handed over by the last onPrepared call; null until then, so before the first
     * preparation the mute button changes only the flag and the icon.
     */
    private MediaPlayer mediaPlayer;
    private TextView brandingText;
    private AudioManager audioManager;
    /**
     * Music stream volume read in onCreate and refreshed by the settings observer; onVideoClosed
     * writes this value back to the stream.
     */
    private int audioValue;
    private ProgressBar bufferProgress;
    /**
     * Registered in onResume and unregistered in onPause, so volume changes update the mute icon
     * only while the activity is in front.
     */
    private SettingsContentObserver settingsContentObserver;
    /**
     * When true, a back press during playback does nothing; set in onCreate from the campaign flag
     * or the config.
     */
    private boolean backButtonDisabled;

    /**
     * Created only for streamed video on API levels below JELLY_BEAN_MR1, where the info listener
     * is not used; attached in onPrepared and detached on completion. On every other path it stays
     * null.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    /**
     * Builds the full-screen player from the layout, resolves each campaign-over-config setting,
     * then starts player setup through initVideoView; playback itself begins only in onPrepared.
     * Each of the two stages catches its own failure, releases the Tellalin play lock and
     * finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        Logger.e("creating PlayVideoCampaignActivity...");

        try {
            // Must run before setContentView, as the platform requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The layout and every view are found by name in the application's package; a missing
            // layout throws here and the catch below ends the ad.
            int videoPlayLayoutId = getResources().getIdentifier("video_layout",
                    "layout", getApplicationContext().getPackageName());
            setContentView(videoPlayLayoutId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            int durationTextViewId = getResources().getIdentifier("id_tvduration",
                    "id", getApplicationContext().getPackageName());
            tvTotalDuration = findViewById(durationTextViewId);

            int btnSkipId = getResources().getIdentifier("id_btn_skip",
                    "id", getApplicationContext().getPackageName());
            skipButton = findViewById(btnSkipId);

            int skipTextId = getResources().getIdentifier("id_skiptext",
                    "id", getApplicationContext().getPackageName());
            skipText = findViewById(skipTextId);

            int progressBarId = getResources().getIdentifier("id_progress_bar",
                    "id", getApplicationContext().getPackageName());
            progressBar = findViewById(progressBarId);

            int videoViewId = getResources().getIdentifier("id_videoview", "id",
                    getApplicationContext().getPackageName());
            videoView = findViewById(videoViewId);

            int incentiveTextViewId = getResources().getIdentifier("id_incent_text",
                    "id", getApplicationContext().getPackageName());
            incentText = findViewById(incentiveTextViewId);

            int muteButtonId = getResources().getIdentifier("id_mute_button",
                    "id", getApplicationContext().getPackageName());
            muteButton = findViewById(muteButtonId);

            int brandingTextId = getResources().getIdentifier("id_branding_text",
                    "id", getApplicationContext().getPackageName());
            brandingText = findViewById(brandingTextId);

            int bufferProgressId = getResources().getIdentifier("id_video_progress",
                    "id", getApplicationContext().getPackageName());
            bufferProgress = findViewById(bufferProgressId);
        } catch (Exception ex) {
            Logger.printStackTrace("Video Player Resources Not Found !", ex);
            TellalinState.releaseTellalinPlayLock();
            finish();
        }

        try {
            this.tellalinConfig = TellalinState.getTellalinConfig();

            // The config decides whether the ad is rewarded; "isCaching" chooses between the local
            // file and the streamed URL.
            adConfig = (AdConfig) this.getIntent().getSerializableExtra("adConfig");

            this.isIncentivised = adConfig.isRewarded();
            this.isCached = getIntent().getBooleanExtra("isCaching", false);

            // For streaming, the spinner shows from the start and the progress bar stays hidden
            // until a buffering-end callback makes it visible.
            if (!isCached) {
                bufferProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            this.isForShowCaseApp = getIntent().getBooleanExtra("isShowCaseApp", false);
            videoCampaign = (AdCampaign) getIntent().getSerializableExtra("videoCampaign");
            videoFoldername = FileUtils.getVideoFolderName(tellalinConfig.getApplicationId());
            imageFoldername = FileUtils.getImageFolderName(tellalinConfig.getApplicationId());
            // Stays INCOMPLETE until onPrepared, which keeps resumeVideoPlayback and the focus
            // handler from starting playback early.
            playerState = VideoPlayerState.INCOMPLETE;
            this.shouldSkip = adConfig.isShouldAllowSkip();

            Logger.e("videoUrl: " + videoCampaign.getVideoUrl(this, videoFoldername));
            // The skip time, in seconds, is resolved next: 0 with a positive config default takes
            // the default, e.g. 0 and 5 give 5; -1 becomes 0 and turns skipping off; 0 with no
            // default stays 0, so if skipping is allowed the button appears on the first counted
            // tick.
            Logger.d("video skip time is: " + videoCampaign.getSkip());

            //set default skip time if not set from server
            if (videoCampaign.getSkip() == 0 && adConfig.getDefaultSkipTime() > 0) {
                videoCampaign.setSkip(adConfig.getDefaultSkipTime());
                Logger.d("video skip time is set to default skip time: " + videoCampaign.getSkip());
            } else if (videoCampaign.getSkip() == -1) {
                videoCampaign.setSkip(0);
                shouldSkip = false;
            }

            //set backButton disabled flag
            switch (videoCampaign.getBackButtonDisableFlag()) {
                // The campaign flag is tri-state: -1 disables back, 0 defers to the config, 1
                // enables back; any other value leaves the field false.
                case -1:
                    this.backButtonDisabled = true;
                    break;
                case 0:
                    this.backButtonDisabled = adConfig.isBackButtonDisabled();
                    break;
                case 1:
                    this.backButtonDisabled = false;
                    break;
            }

            //allow mute button
            switch (videoCampaign.getAllowMute()) {
                // Same tri-state pattern: -1 hides the mute button, 0 follows the config, 1 shows
                // it; other values keep the layout's visibility.
                case -1:
                    muteButton.setVisibility(View.GONE);
                    break;
                case 0:
                    muteButton.setVisibility((adConfig.isAllowMute()) ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    muteButton.setVisibility(View.VISIBLE);
                    break;
            }

            //set skip confirm flag
            switch (videoCampaign.getAllowSkipConfirm()) {
                // -1 turns the skip confirmation off, 0 takes the config value, 1 turns it on;
                // other values leave it false.
                case -1:
                    this.isAllowSkipConfirm = false;
                    break;
                case 0:
                    this.isAllowSkipConfirm = adConfig.getShouldSkipConfirm();
                    break;
                case 1:
                    this.isAllowSkipConfirm = true;
                    break;
            }

            // The countdown template falls back from campaign to config to a built-in text.
            skipMessage = videoCampaign.getSkipTimerMessage();
            if (!TellalinUtils.hasValue(skipMessage)) {
                skipMessage = adConfig.getSkipTimerMessage();
                if (!TellalinUtils.hasValue(skipMessage)) {
                    skipMessage = "You can skip video in ## seconds";
                }
            }
            // onProgressUpdate fills in the seconds by replacing "##", so a template lacking it
            // would never show the countdown and is swapped for the built-in one.
            if (!skipMessage.contains("##")) {
                skipMessage = "You can skip video in ## seconds";
            }

            // Reward hint falls back from the gratification message to the campaign incentive
            // message, then to the config, then to built-in text.
            incentMessage = videoCampaign.getGratificationMessage();
            if (!TellalinUtils.hasValue(incentMessage)) {
                incentMessage = videoCampaign.getIncentiveMessage();
                if (!TellalinUtils.hasValue(incentMessage)) {
                    incentMessage = adConfig.getIncentiveMessage();
                    if (!TellalinUtils.hasValue(incentMessage)) {
                        incentMessage = " more seconds only for your reward !";
                    }
                }
            }
            // The branding label keeps the layout's state unless the campaign carries branding
            // text.
            if (TellalinUtils.hasValue(videoCampaign.getBranding())) {
                brandingText.setVisibility(View.VISIBLE);
                brandingText.setText(videoCampaign.getBranding());
            }

            // Runs only after shouldSkip and the confirmation flag are final, because listener
            // setup reads shouldSkip once.
            initVideoView();

            // The analytics tracker is created only when its classes can be loaded and the
            // campaign has a partner id; Throwable is caught so a missing or failing analytics
            // library never stops the ad.
            try {
                //Setup Moat Tracking if Host App has moat jars.
                //Check if partner id present
                if (isMoatSDKEnabled() && TellalinUtils.hasValue(videoCampaign.getMoatPartnerId())) {
                    Logger.i("Moat Initializing with partner Id " + videoCampaign.getMoatPartnerId());
                    MoatFactory moatFactory = MoatFactory.create(this);
                    moatVideoTracker = moatFactory.createNativeVideoTracker(videoCampaign.getMoatPartnerId());
                    if (Logger.getShouldLog()) {
                        Logger.d("Moat Logging Set");
                        moatVideoTracker.setDebug(true);
                    }
                }
            } catch (Throwable t) {
                Logger.printStackTrace("Moat Tracker Init Failed", t);
            }

            // On a fresh activity the manager is null here; the current music volume picks the
            // mute icon, silent at 0, and is remembered for restoring on close.
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (audioValue == 0) {
                    muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
                } else {
                    muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
                }
            }

            // The observer's callbacks are posted through a Handler bound to the main thread, the
            // thread onCreate runs on.
            settingsContentObserver = new SettingsContentObserver(new Handler());

        } catch (Exception ex) {
            Logger.printStackTrace(ex);
            TellalinState.releaseTellalinPlayLock();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // initialize video view
    private void initVideoView() {

        // Attaches all player listeners, then points the VideoView at either the campaign form URL
        // or the local file. A missing local file fires the file error tracker and closes the ad.
        Logger.e("initializing video view...");

        // Listeners go on before the URI so they are in place when the VideoView starts preparing.
        setUpVideoEventListeners();

        try {
            //set video url if caching has not been done
            if (!isCached) {
                // Streaming path: no file check, the URL goes straight to the player, and
                // buffering is reported through one of two listeners depending on the API level.
                Uri videoUri = Uri.parse(videoCampaign.getCampaignFormUrl());
                if (videoView != null) {
                    videoView.setVideoURI(videoUri);
                    // API 17 and above report buffering as info events; older levels get the
                    // percentage listener built below, attached to the player in onPrepared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                // While buffering, the timer is stopped so currentVideoTime does
                                // not advance over a stalled picture.
                                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                    Logger.i("Buffering Started");
                                    if (!bufferProgress.isShown()) {
                                        bufferProgress.setVisibility(View.VISIBLE);
                                        stopTimer();
                                    }
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                    Logger.i("Buffering End");
                                    if (bufferProgress.isShown()) {
                                        bufferProgress.setVisibility(View.GONE);
                                    }
                                    // Buffering end reveals the progress bar and starts the timer
                                    // again; startTimer is a no-op if a timer is still running.
                                    progressBar.setVisibility(View.VISIBLE);
                                    startTimer(videoView.getDuration());
                                }
                                return true;
                            }
                        });
                    } else {
                        bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                // Any percentage below 100 counts as buffering; reaching 100 hides
                                // the spinner and restarts the timer, the same as the info-event
                                // path above.
                                if (percent < 100) {
                                    Logger.i("Buffering Started");
                                    if (!bufferProgress.isShown()) {
                                        bufferProgress.setVisibility(View.VISIBLE);
                                        stopTimer();
                                    }
                                } else if (percent == 100) {
                                    Logger.i("Buffering End");
                                    if (bufferProgress.isShown()) {
                                        bufferProgress.setVisibility(View.GONE);
                                    }
                                    progressBar.setVisibility(View.VISIBLE);
                                    startTimer(videoView.getDuration());
                                }
                            }
                        };
                    }
                }
            }
            // play locally stored video otherwise
            else {
                // Cached path: the campaign resolves the file name inside the video folder, and
                // the file must exist before the URI is set.
                String videoName = videoCampaign.getVideoUrl(this, videoFoldername);

                File videoFile = new File(videoName);
                if (videoFile.exists()) {
                    Uri videoUri = Uri.parse(videoName);
                    if (videoView != null) {
                        videoView.setVideoURI(videoUri);
                    }
                } else {
                    Logger.e("Video File does not exist");
                    // Closing through onVideoClosed also reports the ad closed to the delegate and
                    // finishes the activity.
                    TellalinUtils.callTracker(this, PokktEvents.VIDEO_EVENT_FILE_ERROR, videoCampaign);
                    onVideoClosed(this, tellalinConfig, false);
                }
            }
        } catch (Exception ex) {
            Logger.printStackTrace("Video Player Initialization Failed !", ex);
            TellalinState.releaseTellalinPlayLock();
            finish();
        }
    }

    // set up the video view's LISTENERS etc
    private void setUpVideoEventListeners() {

        // start video playback upon preparation
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                Logger.e("video player is prepared, video duration is: " + videoView.getDuration());
                // Impression, start and ad displayed fire only on the first preparation, while the
                // state is still INCOMPLETE. Later preparations only restart the timer and keep the
                // mute.
                if (playerState == VideoPlayerState.INCOMPLETE) {
                    Logger.i("Start Player prepare. State " + String.valueOf(playerState));
                    videoView.start();
                    playerState = VideoPlayerState.PLAYING;
                    // Duration is stored in whole seconds, truncated: a 30500 ms video is recorded
                    // as "30".
                    videoCampaign.setVideoTime(Integer.toString(videoView.getDuration() / 1000));
                    TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_IMPRESSION, videoCampaign);
                    TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_START, videoCampaign);

                    try {
                        //Tracking Video Moat Events
                        if (isMoatSDKEnabled() && TellalinUtils.hasValue(videoCampaign.getMoatPartnerId())) {
                            Logger.i("Moat Video Player Prepared Event");
                            boolean isTracked = moatVideoTracker.trackVideoAd(videoCampaign.getMoatAdIds(), mp, videoView);
                            Logger.d("Moat Tracking : " + isTracked);
                        }
                    } catch (Throwable t) {
                        Logger.printStackTrace("Moat Tracker Failed", t);
                    }
                    //Notify ad displayed event
                    PokktCustomNetworkAdDelegate.onAdDisplayed(PlayVideoCampaignActivity.this, videoCampaign.getNetwork(), adConfig);
                }
                // The mute flag is applied to each prepared player, since the mute button sets the
                // volume on the stored player only while PLAYING.
                if (isMuted) {
                    mp.setVolume(0, 0);
                }
                // Stopping first forces a fresh timer, because startTimer ignores the call while
                // an old one exists.
                stopTimer();
                startTimer(videoView.getDuration());
                // Preparation ends the buffering spinner for streamed video.
                if (!isCached && bufferProgress.isShown()) {
                    Logger.i("Prepared. Hide Buffering Dialog.");
                    bufferProgress.setVisibility(View.GONE);
                }
                // On API 17 and above the field is null, so this clears any percentage listener;
                // below that it attaches the one built in initVideoView.
                mp.setOnBufferingUpdateListener(bufferingUpdateListener);
                // Kept for the mute button, which needs the live player to change its volume.
                mediaPlayer = mp;
            }
        });

        // set video playback complete listener
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // COMPLETE must be set before gratifyUser, which grants the reward only in that
                // state.
                playerState = VideoPlayerState.COMPLETE;
                Logger.e("video playback completed!");
                Logger.e("------------------------------");
                Logger.e("current position is: " + mp.getCurrentPosition());
                Logger.e("video duration is: " + mp.getDuration());
                Logger.e("video playback: " + videoView.isPlaying());
                Logger.e("------------------------------");

                // Detaching keeps late buffering callbacks from restarting the timer after the
                // end.
                if (bufferingUpdateListener != null) {
                    Logger.i("Stopping buffering bufferingUpdateListener");
                    mp.setOnBufferingUpdateListener(null);
                }

                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }

                // Increase video watched count
                if (!isForShowCaseApp && "TELLALIN".equalsIgnoreCase(videoCampaign.getNetwork().getName())) {
                    // The watched count is kept only for TELLALIN network plays outside the
                    // showcase app.
                    SessionManager.increaseVideoWatchedCount(PlayVideoCampaignActivity.this, tellalinConfig);
                }

                // The reward is granted before the complete tracker and the delegate's completed
                // callback run.
                gratifyUser();

                // fire video completed event
                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_COMPLETE, videoCampaign);

                //Notify rewarded ad event
                PokktCustomNetworkAdDelegate.onRewardedAdCompleted(PlayVideoCampaignActivity.this, videoCampaign.getNetwork(), adConfig);

                // Reset this timer, as it may still be running
                stopTimer();

                // Completion reaches the analytics tracker as an event map with type
                // AdVideoComplete; failures are only logged.
                try {
                    if (isMoatSDKEnabled() && TellalinUtils.hasValue(videoCampaign.getMoatPartnerId())) {
                        //Send Player Completion Tracking
                        Logger.i("Moat Video Player Completed Event");
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("type", "AdVideoComplete");
                        moatVideoTracker.dispatchEvent(data);
                    }
                } catch (Throwable t) {
                    Logger.printStackTrace("Moat Completion Tracker Failed", t);
                }

                // check for banner or survey, show it if available and close if not
                switch (videoCampaign.getFollowUpType()) {
                    // SURVEY shows the banner first when the campaign has one, and the banner
                    // click then opens the survey; a banner that is declared but missing on disk
                    // closes the ad without any survey.
                    case SURVEY:
                        try {
                            // show banner first in this case
                            if (videoCampaign.isBannerAvailable()) {
                                String bannerPath = videoCampaign.getBannerUrl(PlayVideoCampaignActivity.this, imageFoldername);
                                File bannerFile = new File(bannerPath);

                                // file exists locally, show banner
                                if (bannerFile.exists()) {
                                    showBanner(bannerPath);
                                }
                                // file doesnt exist locally, close video
                                else {
                                    onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                                }
                            }
                            // banner not available, show survey if possible
                            else {
                                showSurvey();
                            }

                        } catch (Exception ex) {
                            Logger.printStackTrace(ex);
                            onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                        }

                        break;
                    // BANNER and CALENDAR share this path and differ only in what the banner click
                    // does in showBanner.
                    case BANNER:
                    case CALENDAR:
                        Logger.e("checking for banner to show...");

                        try {
                            // banner found, show it if locally available
                            if (videoCampaign.isBannerAvailable()) {
                                Logger.e("banner available, displaying!");
                                String bannerPath = videoCampaign.getBannerUrl(PlayVideoCampaignActivity.this, imageFoldername);
                                File bannerFile = new File(bannerPath);
                                // file exists locally, show banner
                                if (bannerFile.exists()) {
                                    showBanner(bannerPath);
                                }
                                // file doesnt exist locally, close video
                                else {
                                    Logger.e("no banner is available!");
                                    onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                                }
                            }
                            // banner not found, close video immediately
                            else {
                                Logger.e("no banner is available!");
                                onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                            }
                        } catch (Exception ex) {
                            Logger.printStackTrace(ex);
                            onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                        }
                        break;
                    // With no follow-up the ad closes right after completion.
                    case NONE:
                        Logger.e("no followup is available!");
                        onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                        break;
                }
            }
        });

        // Every touch is consumed; only the finger-up of a tap leads to the click-through, posted
        // 100 ms later on a new Handler.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Logger.e("tap detected during video play, checking for url to open...");

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // open video click url if needed
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Without a click URL a tap does nothing.
                            if (TellalinUtils.hasValue(videoCampaign.getVideoClickUrl())) {
                                Logger.e("url found, opening it...");
                                //pause video
                                videoView.pause();
                                // PAUSED lets onResume restart playback from currentVideoTime when
                                // the user comes back from the opened link.
                                playerState = VideoPlayerState.PAUSED;
                                stopTimer();

                                //open url
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(videoCampaign.getVideoClickUrl()));
                                startActivity(i);
                                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_VIEW_CLICK, videoCampaign);
                            }
                        }
                    }, 100);
                }
                return true;
            }
        });

        //Whenever any error occurs while playing video, this listener will get invoked.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any player error ends the ad: playback stops, the spinner hides, the timer
                // stops, the play error tracker fires and onVideoClosed runs.
                Logger.e("Media Player Error. what : " + what + " extra : " + extra);
                Logger.e("error playing video media, try again later!");
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                if (!isCached && bufferProgress.isShown()) {
                    Logger.i("Error. Hide Buffering Dialog.");
                    bufferProgress.setVisibility(View.GONE);
                }

                // After a play error a TELLALIN offer is deleted on a background task so it is not
                // played again.
                if ("TELLALIN".equalsIgnoreCase(videoCampaign.getNetwork().getName())) {
                    TellalinUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            TellalinUtils.deleteVideoOffer(PlayVideoCampaignActivity.this, videoCampaign.getOfferId(), adConfig);
                        }
                    });
                }
                stopTimer();
                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_PLAY_ERROR, videoCampaign);
                onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                // Returning true marks the error handled, so the VideoView does not go on to call
                // the completion listener, which would grant the reward.
                return true;
            }

        });

        // The click handler exists only if skipping was allowed when listeners were set up.
        if (shouldSkip) {

            skipButton.setOnClickListener(new View.OnClickListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onClick(View v) {

                    Logger.e("video skip requested! confirming...");
                    // The timer stops at the tap either way; the decline paths restart it through
                    // resumeVideoPlayback.
                    stopTimer();

                    //show confirm message if enabled
                    if (isAllowSkipConfirm) {
                        // Pausing as PAUSED lets resumeVideoPlayback start the video again if the
                        // user declines.
                        videoView.pause();
                        playerState = VideoPlayerState.PAUSED;
                        AlertDialog.Builder alert = new AlertDialog.Builder(PlayVideoCampaignActivity.this);

                        // This local shadows the countdown template field; the confirmation text
                        // falls back from campaign to config to built-in text, and the two button
                        // labels below follow the same chain.
                        String skipMessage = videoCampaign.getCustomSkipMessage();

                        if (!TellalinUtils.hasValue(skipMessage)) {
                            skipMessage = adConfig.getSkipConfirmMessage();
                            if (!TellalinUtils.hasValue(skipMessage)) {
                                skipMessage = "Skipping this video will earn you NO rewards. Are you sure?";
                            }
                        }
                        alert.setMessage(skipMessage);

                        String skipConfirmText = videoCampaign.getSkipConfirmYesLabel();
                        if (!TellalinUtils.hasValue(skipConfirmText)) {
                            skipConfirmText = adConfig.getSkipConfirmYesLabel();
                            if (!TellalinUtils.hasValue(skipConfirmText)) {
                                skipConfirmText = "Yes";
                            }
                        }

                        String skipCancelText = videoCampaign.getSkipConfirmNoLabel();
                        if (!TellalinUtils.hasValue(skipCancelText)) {
                            skipCancelText = adConfig.getSkipConfirmNoLabel();
                            if (!TellalinUtils.hasValue(skipCancelText)) {
                                skipCancelText = "No";
                            }
                        }

                        alert.setPositiveButton(skipConfirmText, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                Logger.e("video skip confirmed!");

                                // In the SKIPPED state gratifyUser grants nothing; a TELLALIN
                                // campaign with a gratification message can still earn a partial
                                // reward in onVideoClosed if enough was watched.
                                playerState = VideoPlayerState.SKIPPED;
                                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_SKIP, videoCampaign);
                                gratifyUser();
                                //Notify rewarded ad skipped event
                                PokktCustomNetworkAdDelegate.onRewardedAdSkipped(PlayVideoCampaignActivity.this, videoCampaign.getNetwork(), adConfig);
                                onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                            }
                        });

                        alert.setNegativeButton(skipCancelText, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Declining resumes from the counted position.
                                Logger.e("video skip rejected! resuming video...");

                                //resume paused video otherwise
                                resumeVideoPlayback();
                            }
                        });

                        // Back or an outside tap cancels the dialog, which also resumes.
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {//CancelListener is of base interface so use it for below api version 17

                            public void onCancel(DialogInterface dialog) {

                                Logger.e("video skip rejected! resuming video...");

                                //resume paused video otherwise
                                resumeVideoPlayback();
                            }
                        });

                        // Builder.setOnDismissListener needs API 17. Dismissal also follows either
                        // button; after Yes the state is SKIPPED, so resumeVideoPlayback starts
                        // nothing.
                        if (AndroidDeviceInfo.getApiVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                public void onDismiss(DialogInterface dialog) {

                                    Logger.e("video skip rejected! resuming video...");

                                    //resume paused video otherwise
                                    resumeVideoPlayback();
                                }
                            });
                        }

                        alert.show();
                    }
                    // close video otherwise
                    else {
                        // Without confirmation the skip takes effect at once, with the same
                        // tracker and delegate calls as the Yes button but without calling
                        // gratifyUser.
                        playerState = VideoPlayerState.SKIPPED;
                        TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_SKIP, videoCampaign);
                        videoView.stopPlayback();
                        PokktCustomNetworkAdDelegate.onRewardedAdSkipped(PlayVideoCampaignActivity.this, videoCampaign.getNetwork(), adConfig);
                        onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
                    }
                }
            });

        }

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Toggles the flag and icon and fires the matching tracker on every tap; the
                    // player volume changes only while PLAYING, and a later preparation applies
                    // the mute flag.
                    if (isMuted) {
                        Logger.d("UnMute The Player");
                        TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_UNMUTE, videoCampaign);
                        if (mediaPlayer != null && playerState == VideoPlayerState.PLAYING) {
                            mediaPlayer.setVolume(1f, 1f);
                        }
                        muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
                        isMuted = false;
                    } else {
                        Logger.i("Mute The Player");
                        // only change the volume while the player is playing
                        TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_MUTE, videoCampaign);
                        if (mediaPlayer != null && playerState == VideoPlayerState.PLAYING) {
                            mediaPlayer.setVolume(0, 0);
                        }
                        muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
                        isMuted = true;
                    }
                } catch (Throwable t) {
                    Logger.e("Mute Failed");
                }
            }
        });
    }

    private void resumeVideoPlayback() {
        // Restarts playback only from states other than the four listed, such as PAUSED or
        // PLAYING, seeking to the counted position; e.g. after 45 counted ticks playback resumes
        // at 4500 ms.
        Logger.i("Player Resume. State " + playerState);
        //if play back is in COMPLETE, SKIPPED, INCOMPLETE or OBSCURED state, don't resume it
        if (playerState != VideoPlayerState.COMPLETE && playerState != VideoPlayerState.SKIPPED
                && playerState != VideoPlayerState.INCOMPLETE && playerState != VideoPlayerState.OBSCURED) {
            videoView.start();

            // seek to last played position and resume timer
            videoView.seekTo(currentVideoTime);
            playerState = VideoPlayerState.PLAYING;
            // startTimer uses the full duration again; progress is measured by currentVideoTime,
            // not by the timer's remaining time.
            startTimer(videoView.getDuration());
        }
        // The spinner shown by onResume is hidden again once the video is actually playing.
        if (!isCached && videoView.isPlaying() && bufferProgress.isShown()) {
            Logger.i("Player Resume. Hide buffering progress");
            bufferProgress.setVisibility(View.GONE);
        }
        // if video playback is COMPLETE, close the activity
        if (playerState == VideoPlayerState.COMPLETE) {
            // Returning to the activity after completion, for example from a banner or survey link
            // opened in another app, closes the ad here.
            onVideoClosed(this, tellalinConfig, false);
        }
    }

    @Override
    protected void onPause() {
        Logger.i("Paused Play Video Activity. State " + playerState);
        super.onPause();
        // Volume changes are not tracked while the activity is in the background.
        getContentResolver().unregisterContentObserver(settingsContentObserver);

        // Pausing skips the terminal states, an existing pause and OBSCURED, where focus loss has
        // already paused the video and stopped the timer.
        if (playerState != VideoPlayerState.COMPLETE && playerState != VideoPlayerState.SKIPPED
                && playerState != VideoPlayerState.PAUSED && playerState != VideoPlayerState.OBSCURED) {
            videoView.pause();
            playerState = VideoPlayerState.PAUSED;
            stopTimer();
        }
    }

    @Override
    protected void onStop() {
        Logger.i("Stopped Play Video Activity.State " + playerState);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With a follow-up on screen, back closes the ad: super finishes the activity and
     * onVideoClosed reports the close, and only a banner fires the closed tracker. During playback
     * back is either ignored or closes the ad; the state is then not COMPLETE, so gratifyUser
     * grants nothing. The delegate is told the close came from the back button.
     */
    @Override
    public void onBackPressed() {
        // if banner or survey is visible, close video activity
        if (isBannerVisible || isSurveyVisible) {
            super.onBackPressed();
            if (isBannerVisible) {
                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_CLOSED, videoCampaign);
            }
            onVideoClosed(this, tellalinConfig, true);
        }
        // otherwise close the video unless the back button is disabled
        else {
            if (!backButtonDisabled) {
                stopTimer();
                gratifyUser();
                onVideoClosed(this, tellalinConfig, true);
            } else {
                Logger.d("Back button is disabled ... no action taken !!");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Watches the whole system settings table including descendants; the observer reacts to
        // any change there by re-reading the music volume. Registration is undone in onPause.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);

        Logger.i("Resumed Play Video Activity. State " + playerState);
        // The spinner is shown for streamed video on each resume; resumeVideoPlayback hides it if
        // the video is already playing, otherwise preparation or buffering end does.
        if (!isCached) {
            Logger.i("Player Resume. Show buffering progress");
            bufferProgress.setVisibility(View.VISIBLE);
        }
        // On the first resume the state is still INCOMPLETE, so nothing starts here; onPrepared
        // begins playback.
        resumeVideoPlayback();
    }

    // update progress bar, skip state, survey prefetch and quartile events
    public void onProgressUpdate(int duration) {
        // Runs from each timer tick that finds the video playing, before the tick adds its 100 ms.
        // Example with a 30000 ms video at 7500 ms: progress is 25, the label shows 22 seconds
        // left, and the first quartile tracker fires.
        try {
            //current position in video track
            int progress = (int) (((float) currentVideoTime / (float) duration) * 100);

            progressBar.setMax(100);
            progressBar.setProgress(progress);

            int videoEndsIn = (duration - currentVideoTime) / 1000;

            // Counted time can pass the reported duration, so the remaining seconds are clamped at
            // 0.
            if (videoEndsIn < 0) {
                videoEndsIn = 0;
            }

            tvTotalDuration.setText(String.valueOf(videoEndsIn));

            // Nothing skip-related shows on the first tick (time 0) or with an unknown duration.
            // With a skip time of 5 s the button appears from 5000 ms; at 3200 ms the countdown
            // reads (5000 - 3200) / 1000 = 1 second, truncated.
            if (shouldSkip && videoCampaign.getSkip() >= 0 && currentVideoTime > 0 && duration > 0) {
                // show skip button.
                if ((currentVideoTime >= videoCampaign.getSkip() * 1000)) {
                    skipText.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);

                    // Rewarded ads also show the reward hint once the skip button is available.
                    if (isIncentivised) {
                        incentText.setVisibility(View.VISIBLE);
                        incentText.setText(incentMessage);
                    }
                }

                else {
                    skipText.setVisibility(View.VISIBLE);
                    String message = skipMessage.replace("##", Integer.toString((videoCampaign.getSkip() * 1000 - currentVideoTime) / 1000));
                    skipText.setText(message);
                    skipButton.setVisibility(View.GONE);
                }
            }

            //Load Survey Resources if its video follow up
            if (videoCampaign.getSurveyPrefetchProgress() < 100 && !isSurveyFetched && progress >= videoCampaign.getSurveyPrefetchProgress() && videoCampaign.getFollowUpType() == FollowUpType.SURVEY) {
                // Prefetch starts once progress reaches the campaign's percentage; a percentage of
                // 100 or more leaves loading to showSurvey after the banner or the completion.
                Logger.i("Start Survey Pre Fetching");
                isSurveyFetched = true;
                loadSurvey(buildSurveyUrl());
                TellalinUtils.callTracker(this, PokktEvents.SURVEY_FETCH_EVENT, videoCampaign);
            }
            
            // At most one quartile fires per tick, in order: for 30000 ms they fall at 7500, 15000
            // and 22500 ms. There is no fourth step; completion has its own tracker.
            if (quartile == 0 && (duration > 0 && currentVideoTime >= ((duration) * 0.25))) {
                int neededTime = (int) ((duration) * 0.25);
                Logger.d("Sending first quartile current time " + currentVideoTime + " needed time " + neededTime);
                quartile++;
                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_FIRSTQUARTILE, videoCampaign);
            } else if (quartile == 1 && (duration > 0 && currentVideoTime >= ((duration) * 0.5))) {
                int neededTime = (int) ((duration) * 0.5);
                Logger.d("Sending mid point current time " + currentVideoTime + " needed time " + neededTime);
                quartile++;
                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_MIDPOINT, videoCampaign);
            } else if (quartile == 2 && (duration > 0 && currentVideoTime >= ((duration) * 0.75))) {
                int neededTime = (int) ((duration) * 0.75);
                Logger.d("Sending third quartile current time " + currentVideoTime + " needed time " + neededTime);
                quartile++;
                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_THIRDQUARTILE, videoCampaign);
            }
        } catch (Exception ex) {
            // A failure here releases the play lock but leaves playback and the activity running.
            TellalinState.releaseTellalinPlayLock();
            Logger.printStackTrace(ex);
        }
    }

    // load and render survey view
    private void loadSurvey(String surveyUrl) throws PokktException {

        // Builds the survey view without attaching it, so a prefetch during playback can load the
        // page in the background; showSurvey later makes it the content view.
        int surveyLayoutId = getResources().getIdentifier("survey_layout", "layout", getPackageName());
        surveyLayout = getLayoutInflater().inflate(surveyLayoutId, null);

        int surveyWebviewId = getResources().getIdentifier("id_web", "id", getPackageName());
        final WebView webview = surveyLayout.findViewById(surveyWebviewId);

        webview.getSettings().setJavaScriptEnabled(true);
        // Page scripts can call Android.closeVideoActivity() to end the ad through onVideoClosed.
        webview.addJavascriptInterface(new CloseVideoInterface(this), "Android");

        int cancelButtonId = getResources().getIdentifier("id_cancel_button", "id", getPackageName());
        ImageButton btn = surveyLayout.findViewById(cancelButtonId);

        btn.setVisibility(View.VISIBLE);

        // The cancel button ends the ad through onVideoClosed.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
            }
        });

        int progressBarId = getResources().getIdentifier("id_progress", "id", getPackageName());
        final ProgressBar progress = surveyLayout.findViewById(progressBarId);
        progress.setProgress(10);
        progress.setMax(100);

        // The loading bar is shown while the page reports progress and hidden at 100.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (progress.getVisibility() == View.GONE) {
                    progress.setVisibility(View.VISIBLE);
                }
                Logger.i("Survey loading : " + newProgress);

                setValue(newProgress);

                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            public void setValue(int prog) {
                progress.setProgress(prog);
            }

        });

        webview.setWebViewClient(new WebViewClient() {
            // Returns true for every link, so the survey web view never navigates itself: tel
            // opens the dialer, mailto the mail composer, intent: links a browsable intent that
            // must resolve, anything else a view intent. The first page, loaded by loadUrl, does
            // not pass through here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("Override :" + url);

                try {
                    Uri actionUri = Uri.parse(url);

                    if ("tel".equalsIgnoreCase(actionUri.getScheme())) {
                        webview.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(actionUri);
                        startActivity(intent);
                    } else if ("mailto".equalsIgnoreCase(actionUri.getScheme())) {
                        webview.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(actionUri);
                        startActivity(intent);
                    } else if ("intent".equalsIgnoreCase(actionUri.getScheme())) {
                        webview.stopLoading();
                        try {
                            Intent intent = parseBrowsableIntent(url);
                            if (intent != null && intent.resolveActivity(PlayVideoCampaignActivity.this.getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Logger.i("Invalid Survey Follow up action!");
                            }
                        } catch (Exception exp) {
                            Logger.printStackTrace(exp);

                            // An intent: link that cannot be parsed falls back to the campaign's
                            // survey fallback URL, if it has one.
                            String fallbackUrl = videoCampaign.getSurveyFallbackUrl();
                            Logger.i("Survey fallback URL is: " + fallbackUrl);
                            if (TellalinUtils.hasValue(fallbackUrl)) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(fallbackUrl));
                                    startActivity(i);
                                } catch (Exception e) {
                                    Logger.i("Could not start Activity for " + fallbackUrl);
                                }
                            } else {
                                Logger.e("Survey fallback URL is empty");
                            }
                        }
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(actionUri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.i("Could not start Activity for " + actionUri);
                        }

                    }
                } catch (Exception ex) {
                    Logger.printStackTrace("Survey Overriding URL Failed !", ex);
                }

                return true;
            }
        });
        // Loading starts right away, even while the view is not yet shown.
        webview.loadUrl(surveyUrl);
        Logger.i("survey url: " + surveyUrl);
    }

    /**
     * Adds the access key, campaign id, offer id and the survey fetch event code to the campaign
     * survey URL, joined with ? or & depending on whether it already has a query; e.g. a URL
     * ending in ?a=1 gets &key= and the rest appended. The later prefixes carry their own &
     * separators. Outside the showcase app the prepared package request string is appended as
     * well.
     */
    private String buildSurveyUrl() throws PokktException {
        if (TellalinUtils.hasValue(videoCampaign.getSurveyUrl())) {
            StringBuilder surveyUrlBuilder = new StringBuilder(videoCampaign.getSurveyUrl());
            if (videoCampaign.getSurveyUrl().contains("?")) {
                surveyUrlBuilder.append("&");
            } else {
                surveyUrlBuilder.append("?");
            }
            HttpUtils.appendRequestParam(surveyUrlBuilder, "key=", TellalinStorage.getStore(this).getAccessKey());
            HttpUtils.appendRequestParam(surveyUrlBuilder, "&campaign_id=", videoCampaign.getCampaignId());
            HttpUtils.appendRequestParam(surveyUrlBuilder, "&offer_id=", videoCampaign.getOfferId());
            HttpUtils.appendRequestParam(surveyUrlBuilder, "&event_type=", Integer.toString(PokktEvents.SURVEY_FETCH_EVENT.getValue()));
            if(!isForShowCaseApp) {
                TellalinPackage.getTellalinPackage().prepare(this, tellalinConfig, false);
                surveyUrlBuilder.append(TellalinPackage.getTellalinPackage().getAsRequestString(tellalinConfig));
            }
            surveyUrl = surveyUrlBuilder.toString();
        }
        // With no survey URL the field is returned unchanged, which is null until a URL has been
        // built.
        return surveyUrl;
    }

    // load and render survey view
    private void showSurvey() {

        // Without a survey URL the ad closes; otherwise the page is loaded if the prefetch has not
        // already done so, shown, and the survey shown tracker fires. A load failure closes the
        // ad.
        Logger.i("Survey URL is :" + videoCampaign.getSurveyUrl());
        // set surveyUrl
        if (!TellalinUtils.hasValue(videoCampaign.getSurveyUrl())) {
            // return if no survey url available
            Logger.i("Survey can not be loaded!");
            onVideoClosed(this, tellalinConfig, false);
        } else {
            try {
                if (!isSurveyFetched) {
                    loadSurvey(buildSurveyUrl());
                    TellalinUtils.callTracker(this, PokktEvents.SURVEY_FETCH_EVENT, videoCampaign);
                }

                // Orientation is left to the system before the content switches from the video to
                // the survey layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                setContentView(surveyLayout);
                // From here on back closes the ad.
                isSurveyVisible = true;

                TellalinUtils.callTracker(this, PokktEvents.SURVEY_SHOWN_EVENT, videoCampaign);

            } catch (Exception ex) {
                Logger.printStackTrace(ex.getMessage(), ex);
                onVideoClosed(this, tellalinConfig, false);
            }
        }
    }

    // load and render banner view
    @SuppressLint("NewApi")
    private void showBanner(String bannerPath) {
        // Replaces the video layout with the banner layout at unspecified orientation and shows
        // the image decoded from the local file; any failure closes the ad.
        try {
            //set default orientation and show banner
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            int bannerLayoutId = getResources().getIdentifier("banner_layout", "layout", getPackageName());
            setContentView(bannerLayoutId);

            int imageViewId = getResources().getIdentifier("id_imageview", "id", getPackageName());
            ImageView iv = findViewById(imageViewId);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // A file that cannot be decoded yields a null bitmap and an empty image view rather
            // than an exception.
            Bitmap bm = BitmapFactory.decodeFile(bannerPath);
            iv.setImageBitmap(bm);

            //add click listener for banner
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Handle for banner followup
                    if (videoCampaign.getFollowUpType() == FollowUpType.BANNER) {
                        // For BANNER the click opens the click URL and fires the banner click
                        // tracker but keeps the activity open; on return onResume finds COMPLETE
                        // and closes it.
                        try {
                            handleBannerClick(videoCampaign.getBannerClickUrl());
                            TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_BANNER_CLICK, videoCampaign);
                        } catch (Exception ex) {
                            Logger.printStackTrace(ex.getMessage(), ex);
                        }
                    }
                    //Handle for survey followup
                    else if (videoCampaign.getFollowUpType() == FollowUpType.SURVEY) {
                        // For SURVEY the survey layout replaces the banner.
                        showSurvey();
                    }

                    //Handle for Calendar followup
                    else if (videoCampaign.getFollowUpType() == FollowUpType.CALENDAR) {
                        // For CALENDAR the event is written or handed to a calendar app, and the
                        // ad closes.
                        addBannerEventInCalendar();
                    }
                }

            });

            // add listener for close button on banner
            int cancelButtonId = getResources().getIdentifier("id_closebutton", "id", getPackageName());
            // The close button fires the closed tracker before onVideoClosed.
            ImageButton btn = findViewById(cancelButtonId);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_CLOSED, videoCampaign);
                    onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);

                }
            });

            // Makes back close the ad, then fires the creative view tracker.
            isBannerVisible = true;
            //Creative view event
            TellalinUtils.callTracker(this, PokktEvents.VIDEO_EVENT_CREATIVE_VIEW, videoCampaign);
        } catch (Exception ex) {
            Logger.printStackTrace(ex.getMessage(), ex);
            onVideoClosed(this, tellalinConfig, false);
        }
    }

    /**
     * Same scheme handling as the survey links, but without a fallback URL: tel dials, mailto
     * composes, intent: starts a browsable intent only if it resolves, and other schemes open a
     * view intent whose failure is only logged. Other failures are rethrown as PokktException for
     * the caller to log.
     */
    private void handleBannerClick(String url) throws Exception {

        try {
            Uri actionUri = Uri.parse(url);

            if ("tel".equalsIgnoreCase(actionUri.getScheme())) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(actionUri);
                startActivity(intent);
            } else if ("mailto".equalsIgnoreCase(actionUri.getScheme())) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(actionUri);
                startActivity(intent);
            } else if ("intent".equalsIgnoreCase(actionUri.getScheme())) {
                Intent intent = parseBrowsableIntent(url);
                if (intent != null && intent.resolveActivity(PlayVideoCampaignActivity.this.getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Logger.i("Invalid Banner Follow Up Action!");
                }
            } else {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(actionUri);
                    startActivity(i);
                } catch (Exception e) {
                    Logger.i("Could not start Activity for " + actionUri);
                }
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex.getMessage(), ex);
            throw new PokktException(ex.getMessage());
        }
    }

    /**
     * Parses an intent: URI and reduces it to what a browser would start: BROWSABLE category, no
     * explicit component and, from API 15, no selector, so resolution goes by action, data and
     * categories only. A malformed URI throws URISyntaxException.
     */
    private Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }

    /**
     * Grants the reward at most once per campaign: only in COMPLETE and while the campaign is not
     * yet gratified, and any such call marks it gratified, rewarded or not. For a rewarded ad the
     * gratification tracker always fires, but the delegate hears of the reward only when vc is
     * above 0; e.g. vc 0 fires the tracker alone. In any other state it only logs.
     */
    private void gratifyUser() {

        Logger.i("gratifying the user...");
        try {
            //check if video has completed playing but not gratified, otherwise return
            if (playerState == VideoPlayerState.COMPLETE && videoCampaign != null
                    && !videoCampaign.isGratified()) {

                Logger.i("video playback completed but not yet gratified! checking if incentivised...");

                //incentivised video, user needs to get rewarded
                if (isIncentivised) {
                    Logger.i("video is incentivised!");
                    TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_GRATIFICATION, videoCampaign);
                    Logger.i("finally, video vc is " + videoCampaign.getVc() + "! notify user...");

                    // if vc value is greater than 0 then only proceed
                    if (videoCampaign.getVc() > 0) {
                        PokktCustomNetworkAdDelegate.onRewardedAdGratified(PlayVideoCampaignActivity.this, videoCampaign.getVc(),
                                videoCampaign.getNetwork(), adConfig);
                    } else {
                        Logger.i("Not gratifying to user as vc is :" + videoCampaign.getVc());
                    }
                }

                //regular video, user should not get rewarded
                else {
                    Logger.i("video is not incentivised!");
                }

                videoCampaign.setGratified(true);
            }

            //video playback not completed show print logs
            else {

                Logger.e("------------------------------");
                Logger.e("video playback status is: " + playerState);

                if (videoCampaign != null) {
                    Logger.e("video is gratified: " + videoCampaign.isGratified());
                }

                Logger.e("video is incentivised and vc is: " + videoCampaign.getVc());
                Logger.e("------------------------------");
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    // do any cleanups and finish video play activity
    private void onVideoClosed(Context ctx, TellalinConfig tellalinConfig, boolean backButtonPressed) {
        // Common exit: handles files or the partial reward, clears the ad campaign from
        // TellalinState, reports the close to the delegate with the back-press flag, restores the
        // music volume and finishes.
        Logger.i("Video Closed");
        // Files for non-TELLALIN networks are deleted after every play. TELLALIN files are kept, and a
        // partial reward is checked instead.
        if (!"TELLALIN".equalsIgnoreCase(videoCampaign.getNetwork().getName())) {
            try {
                String videoName = videoCampaign.getVideoUrl(PlayVideoCampaignActivity.this, videoFoldername);

                File videoFile = new File(videoName);
                FileUtils.deleteFiles(videoFile);
            } catch (Exception e) {
                Logger.printStackTrace(e.getMessage(), e);
            }
        } else {
            // Gratify User with specific time only
            if (!videoCampaign.isGratified() && TellalinUtils.hasValue(videoCampaign.getGratificationMessage())) {
                // currentVideoTime is in milliseconds and the gratification time in seconds: 10400
                // ms counted against 10 gives 10 >= 10 and a reward, while 9900 ms gives 9 and
                // none. The state is set to COMPLETE because gratifyUser rewards only in that
                // state.
                if ((currentVideoTime / 1000) >= videoCampaign.getGratificationTime()) {
                    Logger.i("Gratify user for watching only " + videoCampaign.getGratificationTime());
                    playerState = VideoPlayerState.COMPLETE;
                    gratifyUser();
                } else {
                    Logger.i("Not Gratifying. User watched " + currentVideoTime + " seconds out of " + videoCampaign.getGratificationTime());
                }
            }
        }

        //Clearing Ad Campaign
        TellalinState.clearAdCampaign(adConfig);

        PokktCustomNetworkAdDelegate.onAdClosed(ctx, backButtonPressed, videoCampaign.getNetwork(), adConfig);

        // Flag 0 sets the volume without showing the system volume UI.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioValue, 0);
        }
        finish();
    }

    // start counter for video progress tracking
    private void startTimer(final int duration) {
        // return if timer already running
        Logger.i("start timer at " + duration);
        // Only one timer runs at a time; callers that need a fresh one call stopTimer first.
        if (timer == null) {

            // Counts down the given duration in 100 ms ticks; with a duration of 0 or less it
            // finishes without ticks. Reaching the end does nothing beyond a log, since completion
            // comes from the player.
            timer = new CountDownTimer(duration, 100) {

                @Override
                public void onTick(long millisUntilFinished) {

                    //if video is playing then only increase currentPosition
                    if (videoView.isPlaying()) {
                        // Ticks while paused or buffering add nothing, so currentVideoTime follows
                        // actual play time in 100 ms steps.
                        onProgressUpdate(duration);
                        currentVideoTime += 100;
                    }
                }

                @Override
                public void onFinish() {
                    Logger.i("Timer Finished");
                }

            };
            timer.start();
        }
    }

    // stop the timer
    private void stopTimer() {
        Logger.i("stop timer");
        // Nulling the reference lets the next startTimer create a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // add or update the campaign's calendar event, or hand it to the calendar app without permission
    private void addBannerEventInCalendar() {

        // With WRITE_CALENDAR granted the event is written directly; without it openCalendarApp
        // hands it to a calendar app. Either way the calendar tracker fires and the ad closes,
        // except when parsing the times fails, which closes without the tracker.
        try {
            if (ManifestData.checkPermission(PlayVideoCampaignActivity.this, Manifest.permission.WRITE_CALENDAR)) {
                ContentValues values = new ContentValues();

                TimeZone timeZone = TimeZone.getDefault();

                // The hour is read on the 24-hour clock, in the default time zone.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                // Start and end strings must match yyyy-MM-dd HH:mm; a mismatch throws
                // ParseException into the outer catch.
                Date startTime = dateFormat.parse(videoCampaign.getCalendarEventInfo().getStartTime());

                Date endTime = dateFormat.parse(videoCampaign.getCalendarEventInfo().getEndTime());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    values.put(CalendarContract.Events.DTSTART, startTime.getTime());
                    values.put(CalendarContract.Events.DTEND, endTime.getTime());

                    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                    values.put(CalendarContract.Events.TITLE, videoCampaign.getCalendarEventInfo().getTitle());
                    values.put(CalendarContract.Events.DESCRIPTION, videoCampaign.getCalendarEventInfo().getDescription());
                    // The event always goes into the calendar with id 1.
                    values.put(CalendarContract.Events.CALENDAR_ID, 1);

                    // A frequency adds a recurrence rule, e.g. WEEKLY with count 4 gives
                    // FREQ=WEEKLY;COUNT=4.
                    if (TellalinUtils.hasValue(videoCampaign.getCalendarEventInfo().getFrequency())) {
                        String rRule = "FREQ=" + videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT="
                                + videoCampaign.getCalendarEventInfo().getFrequencyCount();
                        values.put(CalendarContract.Events.RRULE, rRule);
                    }
                } else {
                    // Before ICE_CREAM_SANDWICH the same columns are written by their raw names.
                    values.put("dtstart", startTime.getTime());
                    values.put("dtend", endTime.getTime());
                    values.put("eventTimezone", timeZone.getID());
                    values.put("title", videoCampaign.getCalendarEventInfo().getTitle());
                    values.put("description", videoCampaign.getCalendarEventInfo().getDescription());
                    values.put("calendar_id", 1);
                    if (TellalinUtils.hasValue(videoCampaign.getCalendarEventInfo().getFrequency())) {
                        String rRule = "FREQ=" + videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT="
                                + videoCampaign.getCalendarEventInfo().getFrequencyCount();
                        values.put("rrule", rRule);
                    }
                }

                DataBase db = new DataBase(this);
                Cursor c = null;
                try {
                    Uri newEventUri = null;
                    ContentResolver cr = getContentResolver();
                    db.open();
                    // The offer row decides between insert and update: a stored event URI means
                    // the event exists and is updated; otherwise a new one is inserted and its URI
                    // saved, so a second click updates rather than duplicates. Without an offer
                    // row nothing is written.
                    c = db.query("tbl_offer", DataBase.INT_OFFER, "offer_id=?", new String[]{videoCampaign.getOfferId()}, null, null, null);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        String eventUri = c.getString(c.getColumnIndex("event_uri"));

                        if (TellalinUtils.hasValue(eventUri)) {
                            Logger.i("Updating Event into Calendar !");
                            newEventUri = Uri.parse(eventUri);
                            cr.update(newEventUri, values, null, null);
                            Toast.makeText(PlayVideoCampaignActivity.this, "Event Has Been Successfully Updated In Calendar.", Toast.LENGTH_LONG).show();
                        } else {
                            Logger.i("Adding Event into Calendar !");
                            // Before JELLY_BEAN the events URI is given as a literal content URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                newEventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                            } else {
                                Uri calendarUri = Uri.parse("content://com.android.calendar/events");
                                newEventUri = cr.insert(calendarUri, values);
                            }
                            Toast.makeText(PlayVideoCampaignActivity.this, "Event Has Been Successfully Added In Calendar.", Toast.LENGTH_LONG).show();
                        }
                        // Saving the event id for later update operations
                        if (newEventUri != null) {
                            db.update("tbl_offer", new String[]{"event_uri"},
                                    new String[]{newEventUri.toString()},
                                    "offer_id=?", new String[]{videoCampaign.getOfferId()});
                        } else {
                            Logger.e("Event Uri is null");
                        }
                    } else {
                        Logger.e("Offer id not Found in DB!");
                    }
                } catch (Exception ex) {
                    Logger.printStackTrace(ex.getMessage(), ex);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    // Cursor and database are closed whatever happened above.
                    db.close();
                }
                // The tracker and close follow even when the write failed, since that failure is
                // caught above.
                TellalinUtils.callTracker(this, PokktEvents.CALENDAR_EVENT_ADDED, videoCampaign);
                onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);

            } else {
                openCalendarApp();
            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex.getMessage(), ex);
            onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
        }

    }

    /**
     * Builds an ACTION_INSERT intent with the same event data as extras and offers a chooser; the
     * tracker fires and the ad closes even when no calendar app resolves.
     */
    private void openCalendarApp() {
        try {
            TimeZone timeZone = TimeZone.getDefault();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

            Date startTime = dateFormat.parse(videoCampaign.getCalendarEventInfo().getStartTime());

            Date endTime = dateFormat.parse(videoCampaign.getCalendarEventInfo().getEndTime());

            Intent intent = new Intent(Intent.ACTION_INSERT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                intent.putExtra(CalendarContract.Events.TITLE, videoCampaign.getCalendarEventInfo().getTitle());
                intent.putExtra(CalendarContract.Events.DESCRIPTION, videoCampaign.getCalendarEventInfo().getDescription());
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTime());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime());
                intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                if (TellalinUtils.hasValue(videoCampaign.getCalendarEventInfo().getFrequency())) {
                    String rRule = "FREQ=" + videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT="
                            + videoCampaign.getCalendarEventInfo().getFrequencyCount();
                    intent.putExtra(CalendarContract.Events.RRULE, rRule);
                }
            } else {
                intent.putExtra("title", videoCampaign.getCalendarEventInfo().getTitle());
                intent.putExtra("description", videoCampaign.getCalendarEventInfo().getDescription());
                intent.putExtra("dtstart", startTime.getTime());
                intent.putExtra("dtend", endTime.getTime());
                intent.putExtra("eventTimezone", timeZone.getID());
                if (TellalinUtils.hasValue(videoCampaign.getCalendarEventInfo().getFrequency())) {
                    String rRule = "FREQ=" + videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT="
                            + videoCampaign.getCalendarEventInfo().getFrequencyCount();
                    intent.putExtra("rrule", rRule);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setData(CalendarContract.Events.CONTENT_URI);
            } else {
                intent.setData(Uri.parse("content://com.android.calendar/events"));
            }

            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Please Add The Event To Calendar"));
            } else {
                Logger.e("Could Not Find Calendar Application");
            }

            TellalinUtils.callTracker(this, PokktEvents.CALENDAR_EVENT_ADDED, videoCampaign);
            onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
        } catch (Exception ex) {
            Logger.printStackTrace(ex.getMessage(), ex);
            onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
        }

    }

    /**
     * Bridge object exposed to the survey page's JavaScript under the name Android.
     */
    class CloseVideoInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        CloseVideoInterface(Context c) {
            mContext = c;
        }

        /**
         * Only methods carrying this annotation are callable from page scripts.
         */
        @JavascriptInterface
        public void closeVideoActivity() {
            Logger.i("PlayVideoCampaignActivity Closed");
            onVideoClosed(PlayVideoCampaignActivity.this, tellalinConfig, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Logger.d("View Foreground " + hasFocus);

        // Focus changes are ignored before the first preparation and once the video completed or
        // was skipped. Losing focus pauses as OBSCURED; regaining focus sets PLAYING first so
        // resumeVideoPlayback restarts playback.
        if (playerState != VideoPlayerState.INCOMPLETE && playerState != VideoPlayerState.COMPLETE
                && playerState != VideoPlayerState.SKIPPED) {
            if (!hasFocus) {
                playerState = VideoPlayerState.OBSCURED;
                videoView.pause();
                stopTimer();
                // The pause tracker fires only on focus loss, not from onPause.
                TellalinUtils.callTracker(PlayVideoCampaignActivity.this, PokktEvents.VIDEO_EVENT_PAUSE, videoCampaign);
            } else {
                playerState = VideoPlayerState.PLAYING;
                resumeVideoPlayback();
            }
        }

    }

    /**
     * Reports whether both analytics classes can be loaded by name; Throwable covers
     * ClassNotFoundException and linkage errors. The check runs on every call rather than once.
     */
    private boolean isMoatSDKEnabled() {
        boolean isMoatSDKAvailable = true;
        try {
            Class.forName("com.moat.analytics.mobile.MoatFactory");
            Class.forName("com.moat.analytics.mobile.NativeVideoTracker");
        } catch (Throwable t) {
            Logger.e("MOAT SDK Not Available !");
            isMoatSDKAvailable = false;
        }
        return isMoatSDKAvailable;
    }

    /**
     * Re-reads the music volume on each settings change and switches the mute icon: silent at 0,
     * sound above 0. Only the icon and audioValue change; isMuted and the player volume do not,
     * and the latest value is what onVideoClosed restores.
     */
    private class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {

            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            try {
                super.onChange(selfChange);
                Logger.i("Audio Change called " + selfChange);
                audioValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Logger.i("Audio Current value " + audioValue);
                if (audioValue > 0) {
                    Logger.d("UnMute The Player");
                    muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
                } else if (audioValue == 0) {
                    Logger.i("Mute The Player");
                    muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
                }
            } catch (Exception e) {
                Logger.printStackTrace("Setting observer failed", e);
            }
        }
    }
}
