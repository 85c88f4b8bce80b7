package com.rentavik.lib.conveniencelayer;

import com.rentavik.lib.util.Utils;

/**
 * Fields are assigned only in the constructor, so the shared constants never change after
 * creation.
 */
public class RentavikAdSize {

    /**
     * Represent a Banner 320x53
     */
    public static final RentavikAdSize BANNER = new RentavikAdSize(320, 53, false);
    /**
     * Represent a MREC 300x250
     */
    public static final RentavikAdSize RECTANGLE = new RentavikAdSize(300, 250, false);
    /**
     * Represent a Leaderboard 728x90
     */
    public static final RentavikAdSize LEADERBOARD = new RentavikAdSize(728, 90, false);
    /**
     * Represent some undefined ad size
     */
    public static final RentavikAdSize UNKNOWN = new RentavikAdSize(0, 0, false);
    /**
     * Use it as parameter in <code>requestAd(..)</code> to get an interstitial ad
     */
    public static final RentavikAdSize INTERSTITIAL = new RentavikAdSize(0, 0, true);
    private int mAdWidth;
    private int mAdHeight;
    private boolean mIsInterstitial;

    /**
     * Creates specific AdSize with given width and height.
     */
    public RentavikAdSize(int adWidth, int adHeight) {
        this(adWidth, adHeight, false);
    }

    /**
     * The only way to set the interstitial flag. The public constructor always passes false, so
     * only INTERSTITIAL is interstitial.
     */
    private RentavikAdSize(int adWidth, int adHeight, boolean isInterstitial) {
        this.mAdWidth = adWidth;
        this.mAdHeight = adHeight;
        this.mIsInterstitial = isInterstitial;
    }

    /**
     * True if this is interstitial ad size
     */
    public boolean isInterstitial() {
        return mIsInterstitial;
    }

    /**
     * Gets the width that represented by this adSize
     */
    public int getWidth() {
        return mAdWidth;
    }

    /**
     * Gets the height that represented by this adSize
     */
    public int getHeight() {
        return mAdHeight;
    }

    @Override
    public String toString() {
        // Returns null rather than "0x0" when either side is zero, as for UNKNOWN and
        // INTERSTITIAL.
        if (0 == mAdWidth || 0 == mAdHeight) {
            return null;
        }
        return String.valueOf(mAdWidth) + "x" + String.valueOf(mAdHeight);
    }

    /**
     * Transform a string formatted like <width>x<height> in {@link RentavikAdSize} instance with such dimensions.
     * It may return null if unable to create desired adSize.
     * @param val A string that is expected to look like <width>x<height>. Ex. 320x50
     * @return a new instance of this class or null.
     */
    public static RentavikAdSize parseAdSize(String val) {
        if (null != val && val.contains("x")) {
            // "320x50" gives ["320", "50"]. "320x" gives ["320"] because trailing empty strings
            // are dropped, so it returns null. Extra parts are ignored, so "1x2x3" gives 1x2.
            String[] sizeParams = val.split("x");
            if (sizeParams.length < 2) {
                return null;
            }
            int adWidth = Utils.getIntValue(sizeParams[0], -1);
            int adHeight = Utils.getIntValue(sizeParams[1], -1);
            // -1 is the parse-failure marker, so it is rejected on either side. Zero is accepted,
            // and "0x0" yields a size whose toString() is null.
            if (adWidth != -1 && adHeight != -1) {
                return new RentavikAdSize(adWidth, adHeight);
            }
        }
        return null;
    }
}
