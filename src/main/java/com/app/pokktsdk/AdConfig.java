/*
 * Holds the per-placement ad settings: a screen name and rewarded flag that identify the config,
 * plus skip, mute, back-button and message options for playback. The no-argument constructor fills
 * every field with a default, and the two-argument constructor runs it first, so an option that is
 * never set still has a value. Setters for the text fields keep the current value when
 * TellalinUtils.hasValue rejects the argument, while the boolean and int setters assign directly.
 * Equality and hashing use only the screen name and rewarded flag, so configs that differ only in
 * playback options count as the same key.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.util.TellalinUtils;

import java.io.Serializable;

/**
 * AdConfig class is to configure ad attributes at run time.
 */
public class AdConfig implements Serializable, Cloneable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 5L;
    /**
     * The Screen name.
     */
    private String screenName;
    /**
     * Whether this config represents a rewarded ad.
     */
    private boolean isRewarded;

    private boolean shouldAllowSkip;

    private int defaultSkipTime;

    private String skipConfirmMessage;

    private boolean backButtonDisabled;

    private boolean shouldAllowMute;

    private boolean shouldSkipConfirm;

    private String skipConfirmYesLabel, skipConfirmNoLabel;

    private String skipTimerMessage;

    private String incentiveMessage;

    /**
     * Default Constructor of class AdConfig
     */
    public AdConfig() {
        // These defaults are applied to every new instance, and the two-argument constructor
        // relies on them when its screen name is rejected.
        screenName = "Default";
        isRewarded = false;

        shouldAllowSkip = true;
        defaultSkipTime = 0;
        skipConfirmMessage = "Skipping this video will earn you NO rewards. Are you sure?";
        backButtonDisabled = false;
        shouldAllowMute = true;


        shouldSkipConfirm = true;
        skipConfirmYesLabel = "Yes";
        skipConfirmNoLabel = "No";

        skipTimerMessage = "You can skip video in ## seconds";
        incentiveMessage = " more seconds only for your reward !";
    }

    /**
     * Instantiates a new Ad config.
     *
     * @param screenName the name for this config
     * @param isRewarded  Did this config represent a rewarded ad?
     */
    public AdConfig(final String screenName, final boolean isRewarded) {
        // Runs the default constructor first so that a screenName rejected by hasValue leaves
        // "Default" in place rather than a null field, which keeps equals and hashCode from
        // failing on getScreenName().
        this();
        if (TellalinUtils.hasValue(screenName)) {
            this.screenName = screenName;
        }

        this.isRewarded = isRewarded;
    }

    /**
     * Gets screen name.
     *
     * @return the screen name
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * Sets screen name; an empty value is ignored.
     *
     * @param screenName the screen name
     */
    public void setScreenName(String screenName) {
        if (TellalinUtils.hasValue(screenName)) {
            this.screenName = screenName;
        }
    }

    /**
     * Is rewarded boolean.
     *
     * @return is rewarded
     */
    public boolean isRewarded() {
        return isRewarded;
    }

    /**
     * Sets is rewarded.
     *
     * @param isRewarded the is rewarded
     */
    public void setIsRewarded(boolean isRewarded) {
        this.isRewarded = isRewarded;
    }

    public boolean isShouldAllowSkip() {
        return shouldAllowSkip;
    }

    public void setShouldAllowSkip(boolean shouldAllowSkip) {
        this.shouldAllowSkip = shouldAllowSkip;
    }

    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public String getSkipConfirmMessage() {
        return skipConfirmMessage;
    }

    /**
     * Like the other text setters, a rejected message keeps the previous text, so this setter
     * cannot clear the stored text.
     */
    public void setSkipConfirmMessage(String skipConfirmMessage) {
        if (TellalinUtils.hasValue(skipConfirmMessage)) {
            this.skipConfirmMessage = skipConfirmMessage;
        }
    }

    public boolean isBackButtonDisabled() {
        return backButtonDisabled;
    }

    public void setBackButtonDisabled(boolean backButtonDisabled) {
        this.backButtonDisabled = backButtonDisabled;
    }

    public boolean isAllowMute() {
        return shouldAllowMute;
    }

    public void setIsAllowMute(boolean allow) {
        this.shouldAllowMute = allow;
    }

    public boolean getShouldSkipConfirm() {
        return shouldSkipConfirm;
    }

    public void setShouldSkipConfirm(boolean allow) {
        this.shouldSkipConfirm = allow;
    }

    public String getSkipConfirmYesLabel() {
        return skipConfirmYesLabel;
    }

    public void setSkipConfirmYesLabel(String skipConfirmYesLabel) {
        if (TellalinUtils.hasValue(skipConfirmYesLabel)) {
            this.skipConfirmYesLabel = skipConfirmYesLabel;
        }
    }

    public String getSkipConfirmNoLabel() {
        return skipConfirmNoLabel;
    }

    public void setSkipConfirmNoLabel(String skipConfirmNoLabel) {
        if (TellalinUtils.hasValue(skipConfirmNoLabel)) {
            this.skipConfirmNoLabel = skipConfirmNoLabel;
        }
    }

    public String getSkipTimerMessage() {
        return skipTimerMessage;
    }

    public void setSkipTimerMessage(String skipTimerMessage) {
        if (TellalinUtils.hasValue(skipTimerMessage)) {
            this.skipTimerMessage = skipTimerMessage;
        }
    }

    public String getIncentiveMessage() {
        return incentiveMessage;
    }

    public void setIncentiveMessage(String incentiveMessage) {
        if (TellalinUtils.hasValue(incentiveMessage)) {
            this.incentiveMessage = incentiveMessage;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdConfig adConfig = (AdConfig) o;

        if (isRewarded() != adConfig.isRewarded()) return false;
        // Only the rewarded flag and screen name are compared, so two rewarded configs named
        // "Home" are equal even if one disables skipping or changes its labels.
        return getScreenName().equals(adConfig.getScreenName());

    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same two fields, so equal configs share a hash. For a
        // screen name hashing to h, the result is 31 * h + 1 when rewarded and 31 * h when not.
        int result = getScreenName().hashCode();
        result = 31 * result + (isRewarded() ? 1 : 0);
        return result;
    }

    @Override
    protected AdConfig clone() throws CloneNotSupportedException {
        // Object.clone copies every field into the new instance, and the setter calls below assign
        // the same values again. The string setters leave the copied value when hasValue rejects
        // the argument. Strings are immutable, so sharing them between the two instances cannot
        // let one change the other.
        AdConfig clone = (AdConfig) super.clone();

        clone.setScreenName(screenName);
        clone.setIsRewarded(isRewarded);


        clone.setShouldAllowSkip(shouldAllowSkip);
        clone.setDefaultSkipTime(defaultSkipTime);
        clone.setSkipConfirmMessage(skipConfirmMessage);
        clone.setBackButtonDisabled(backButtonDisabled);
        clone.setIsAllowMute(shouldAllowMute);

        clone.setShouldSkipConfirm(shouldSkipConfirm);
        clone.setSkipConfirmYesLabel(skipConfirmYesLabel);
        clone.setSkipConfirmNoLabel(skipConfirmNoLabel);
        clone.setSkipTimerMessage(skipTimerMessage);
        clone.setIncentiveMessage(incentiveMessage);

        return clone;
    }
}
