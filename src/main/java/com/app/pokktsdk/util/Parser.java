/*
 * Converts JSON text from the ad server into SDK objects and stored settings. The campaign list is
 * filtered against installed packages. The ad list response fills one AdCampaign per call and
 * hands it to TellalinState. Mediation, transaction, custom network and notification responses
 * become lists or maps of model values. Several parsers also write server-driven settings into
 * TellalinStorage as a side effect, such as the HTTP timeout, cache limits, close-on-success, the
 * Facebook and Google Plus flags and the notification frequency, so those writes stay in place
 * even when the parse later fails. All methods are static and keep no state of their own; failures
 * surface either as a PokktException or as an empty, partial or null result, depending on the
 * method.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.CalendarEventInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.PokktNotification;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    /**
     * Returns how many campaigns remain after entries whose package
     * AndroidDeviceInfo.isPackageInstalled reports are removed, or 0 when filtering fails; any
     * store settings written by the filter step before the failure still persist.
     */
    public static int getCampaignAvailableCount(final String campaign_list_json, final Context context) {
        try {
            final JSONObject campaignObj = filterCampaignList(campaign_list_json, context);
            return campaignObj.getJSONArray("campaigns").length();
        } catch (JSONException e) {
            Logger.printStackTrace("MyJavaScriptInterface:: filtering campaign_list_json gave error ...", e);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return 0;
    }

    /**
     * Returns the filtered document as text, with "campaigns" replaced by the reduced array and
     * every other top-level key kept, or null when filtering throws a PokktException.
     */
    public static String getCampaignAvailable(final String campaign_list_json, final Context context) {
        String json = null;
        try {
            final JSONObject campaignObj = filterCampaignList(campaign_list_json, context);
            json = campaignObj.toString();
        } catch (PokktException e) {
            Logger.printStackTrace(e);
        }
        return json;
    }

    /**
     * Removes the campaigns whose package is already installed on the device.
     */
    private static JSONObject filterCampaignList(final String campaign_list_json, final Context context) throws PokktException {

        // Indices are added in loop order, so this list is ascending, which removeFromJSONArray
        // relies on to drop the right entries.
        final ArrayList<Integer> pos = new ArrayList<Integer>();
        String isCloseOnSuccess = null;
        String coinValueLimit = null;
        try {
            final JSONObject obj = new JSONObject(campaign_list_json);
            // optString yields an empty string for a missing key, so the stored flag is only
            // touched when the key carries a value; exactly "1" sets it and any other value clears
            // it.
            isCloseOnSuccess = obj.optString("close_on_success");
            if (TellalinUtils.hasValue(isCloseOnSuccess)) {
                if (isCloseOnSuccess.equalsIgnoreCase("1")) {
                    TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(true);
                } else {
                    TellalinStorage.getStore(context).setPreCloseOnSuccessFlag(false);
                }
            }
            // The coin value limit is stored as raw text. These store writes happen before the
            // campaign array is read, so they persist even when "campaigns" is missing and the
            // method throws.
            coinValueLimit = obj.optString("coin_value_limit");
            if (TellalinUtils.hasValue(coinValueLimit)) {
                TellalinStorage.getStore(context).setPreAssetValue(coinValueLimit);
            }
            final JSONArray array = obj.getJSONArray("campaigns");

            for (int i = 0; i < array.length(); i++) {
                final JSONObject campaignObject = array.getJSONObject(i);
                final String pack = campaignObject.optString("package_name");
                // Example: with four campaigns whose packages at indices 1 and 3 are installed,
                // pos becomes [1, 3] and the returned array keeps only the campaigns originally at
                // 0 and 2.
                if (AndroidDeviceInfo.isPackageInstalled(context, pack)) {
                    pos.add(i);
                }
            }
            final JSONArray filteredArray = removeFromJSONArray(array, pos);
            obj.put("campaigns", filteredArray);
            return obj;
        } catch (JSONException e) {
            Logger.printStackTrace(e);
            // Both catch blocks convert any failure into PokktException, so callers see a single
            // exception type whatever the cause.
            throw new PokktException("JSON Exception while filtering campaign list");
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("Exception in filtering campaign list !");
        }
    }

    /**
     * Copies every element of jsonArray except those at the indices in pos into a new array. The
     * indices must be ascending and free of duplicates, because only the head of pos is compared
     * with the current index and it is removed once matched. pos is therefore consumed, and the
     * caller's list loses every matched index. With pos [0, 2] over [a, b, c, d], i=0 drops a, i=2
     * drops c, and [b, d] is returned.
     */
    public static JSONArray removeFromJSONArray(final JSONArray jsonArray, final ArrayList<Integer> pos) throws PokktException {
        JSONArray finalJsonArray = new JSONArray();
        if (pos != null && pos.size() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (pos.size() > 0) {
                        if (pos.get(0) != i) {
                            finalJsonArray.put(jsonArray.get(i));
                        } else {
                            pos.remove(0);
                        }
                    } else {
                        finalJsonArray.put(jsonArray.get(i));
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
                throw new PokktException("Exception in removing from JSON Array !");
            }
        } else {
            // With null or empty pos no copy is made: the same array instance is returned, so
            // later changes to the result also change the input.
            finalJsonArray = jsonArray;
        }
        return finalJsonArray;

    }

    /**
     * Reads the response-wide settings, then walks "others" and builds an AdCampaign from the
     * first entry that gets through validation. That campaign is stored with
     * TellalinState.setAdCampaign for this adConfig, and the loop stops. Fields specific to
     * TELLALIN (offer ids, follow-ups, skip and mute options, interstitial data) are filled only
     * when the network name matches TELLALIN, ignoring case. Any exception, including the
     * validation failures raised inside, is rethrown as a PokktException whose message ends with "
     * Failed to parse the response".
     */
    public static void parseAdListResponse(String results, final Context context, final Network network, final AdConfig adConfig) throws Exception {

        try {
            final JSONObject mainJson = new JSONObject(results);
            final String status = mainJson.optString("status");
            final String messageFromServer = mainJson.optString("message");
            // getJSONArray throws when "others" is missing or not an array, which aborts the whole
            // parse. An empty array makes the loop do nothing, so the stored campaign is neither
            // set nor cleared.
            final JSONArray othersArray = mainJson.getJSONArray("others");

            final String branding = mainJson.optString("branding", "").trim();
            final int skipConfirm = mainJson.optInt("skip_confirm_show_dialog");
            final String skipMessage = mainJson.optString("skip_confirm_message", "").trim();
            final String skipYesLabel = mainJson.optString("skip_confirm_yes_label", "").trim();
            final String skipNoLabel = mainJson.optString("skip_confirm_no_label", "").trim();
            final String skipTimerMessage = mainJson.optString("skip_confirm_timer_message", "").trim();

            final String incentMessage = mainJson.optString("incent_message", "").trim();

            final int mute = mainJson.optInt("show_mute");
            final int httpTimeOut = mainJson.optInt("http_requests_timeout");
            // optInt also returns zero for a missing or non-numeric value, so those cases keep the
            // previously stored timeout.
            if (httpTimeOut != 0) {
                TellalinStorage.getStore(context).setHttpTimeout(httpTimeOut);
            }
            // Non-TELLALIN networks always get an expiry of "3". Only TELLALIN responses may override it
            // through "video_cache_ttl".
            String offerExpiry = "3";
            if ("TELLALIN".equalsIgnoreCase(network.getName())) {
                offerExpiry = mainJson.optString("video_cache_ttl", "3").trim();
                final String cacheLimit = mainJson.optString("max_cached_videos", "3").trim();
                // max_cached_videos is stored as text and defaults to "3" when absent.
                TellalinStorage.getStore(context).setMaxCachedVideos(cacheLimit);
                // Expired offer ids come only from TELLALIN responses. For any other network they are
                // reset to empty, so ids from an earlier response are not carried over.
                TellalinState.expiredOffers = mainJson.optString("invalid_cached_offerids", "").trim();

                // notifications
                String notificationPullFrequency = mainJson.optString("notification_pull_frequency", "60").trim();
                // The default "60" applies when the key is absent. A non-numeric value makes
                // Integer.parseInt throw, which aborts the whole parse through the outer catch.
                if (TellalinUtils.hasValue(notificationPullFrequency)) {
                    TellalinStorage.getStore(context).setNotificationFrequency(Integer.parseInt(notificationPullFrequency));
                }

            } else {
                TellalinState.expiredOffers = "";
            }

            AdCampaign adCampaign;
            for (int i = 0; i < othersArray.length(); i++) {
                final JSONObject jsonObj = (JSONObject) othersArray.get(i);
                adCampaign = new AdCampaign();
                // status is read once, before the loop, so a response whose status is not "1"
                // clears the campaign for each entry and never reaches the parsing below; the
                // server message is only logged.
                if (!"1".equalsIgnoreCase(status)) {
                    TellalinState.clearAdCampaign(adConfig);
                    Logger.i(messageFromServer);
                    continue;
                }
                final String campaignFormType = jsonObj.optString("campaign_form_type").trim();
                final String campaignUrl = jsonObj.optString("campaign_form_url", "").trim();
                // For TELLALIN, a form URL is required only for "video" forms. For every other
                // network, it is required for all forms.
                if ("TELLALIN".equalsIgnoreCase(network.getName())) {
                    if ("video".equalsIgnoreCase(campaignFormType)) {
                        if (!TellalinUtils.hasValue(campaignUrl)) {
                            // A missing URL throws instead of skipping the entry, so a bad first
                            // entry ends the parse even when later entries are valid.
                            throw new PokktException("No Campaign Available !");
                        }
                        adCampaign.setCampaignFormUrl(campaignUrl);
                    }
                } else {
                    if (!TellalinUtils.hasValue(campaignUrl)) {
                        throw new PokktException("No Campaign Available !");
                    }
                    adCampaign.setCampaignFormUrl(campaignUrl);
                }

                adCampaign.setNetwork(network);
                if ("TELLALIN".equalsIgnoreCase(network.getName())) {
                    final String offerId = jsonObj.optString("offer_id").trim();
                    Logger.e("Current offer id: " + offerId);
                    // An offer id failing hasValue is rejected only for TELLALIN, since other
                    // networks never enter this block.
                    if (!TellalinUtils.hasValue(offerId)) {
                        throw new PokktException("Invalid offer id !");
                    }
                    adCampaign.setOfferId(offerId);
                    adCampaign.setCampaignId(jsonObj.optString("campaign_id", "").trim());
                    adCampaign.setCampaignDescription(jsonObj.optString("campaign_description", "").trim());
                    adCampaign.setMaxLead(jsonObj.optString("maxlead", "").trim());
                    adCampaign.setAdId(jsonObj.optString("adid", "").trim());
                    adCampaign.setTrackId(jsonObj.optString("track_id", "").trim());

                    // The banner follow-up is chosen only when video_banner_src has a value; the
                    // click URL is optional and stays unset when blank.
                    final String bannerSrc = jsonObj.optString("video_banner_src", "").trim();
                    if (TellalinUtils.hasValue(bannerSrc)) {
                        adCampaign.setBannerSrc(bannerSrc);
                        final String bannerClickUrl = jsonObj.optString("video_banner_click_thru", "").trim();
                        if (TellalinUtils.hasValue(bannerClickUrl)) {
                            adCampaign.setBannerClickUrl(bannerClickUrl);
                        }
                        adCampaign.setFollowUpType(FollowUpType.BANNER);
                    }

                    // optString returns the text form of a nested object as well as a plain
                    // string, so follow_up may arrive either way and is reparsed here. Invalid
                    // JSON throws and aborts the whole parse.
                    final String followUp = jsonObj.optString("follow_up");
                    if (TellalinUtils.hasValue(followUp)) {
                        final JSONObject followUpObj = new JSONObject(followUp);
                        final String followUpType = followUpObj.optString("type");
                        // optString returns an empty string when "type" is missing, so the switch
                        // never gets null. An unknown or empty type matches no case and leaves any
                        // banner follow-up set above in place.
                        switch (followUpType) {
                            case "survey":
                                // A survey replaces the banner source taken from video_banner_src,
                                // even with an empty string when banner_src is absent, and the
                                // follow-up type becomes SURVEY instead of BANNER.
                                adCampaign.setBannerSrc(followUpObj.optString("banner_src", "").trim());
                                adCampaign.setSurveyUrl(followUpObj.optString("survey_url", "").trim());
                                adCampaign.setSurveyFallbackUrl(followUpObj.optString("fallback_url", "").trim());
                                int surveyPrefetchProgress = followUpObj.optInt("prefetch_threshold");
                                // A threshold of 0, which is also what a missing or non-numeric
                                // value gives, leaves the campaign's existing prefetch progress
                                // untouched.
                                if (surveyPrefetchProgress != 0) {
                                    adCampaign.setSurveyPrefetchProgress(surveyPrefetchProgress);
                                }
                                adCampaign.setFollowUpType(FollowUpType.SURVEY);
                                break;
                            case "calendar":
                                CalendarEventInfo info = new CalendarEventInfo();
                                info.setTitle(followUpObj.optString("title", "").trim());
                                info.setDescription(followUpObj.optString("description", "").trim());
                                info.setBannerSource(followUpObj.optString("banner_src", "").trim());
                                info.setFrequency(followUpObj.optString("frequency", "").trim());
                                info.setFrequencyCount(followUpObj.optString("frequency_count", "").trim());
                                info.setStartTime(followUpObj.optString("start_time", "").trim());
                                info.setEndTime(followUpObj.optString("end_time", "").trim());
                                adCampaign.setCalendarEventInfo(info);
                                // The calendar banner is also copied into the campaign-level
                                // banner source, overriding any value set from video_banner_src.
                                adCampaign.setBannerSrc(info.getBannerSource());
                                adCampaign.setFollowUpType(FollowUpType.CALENDAR);
                                break;
                        }
                    }

                    adCampaign.setContentTargetingId(jsonObj.optString("ctid", "").trim());
                    adCampaign.setBackButtonDisableFlag(jsonObj.optInt("back_disable_flag", 0));
                    // offerExpiry holds video_cache_ttl or "3"; the response-wide values read
                    // before the loop are copied onto this campaign here.
                    adCampaign.setExpiryDays(offerExpiry);
                    adCampaign.setBranding(branding);
                    adCampaign.setCustomSkipMessage(skipMessage);
                    adCampaign.setAllowMute(mute);
                    adCampaign.setAllowSkipConfirm(skipConfirm);
                    adCampaign.setSkipConfirmYesLabel(skipYesLabel);
                    adCampaign.setSkipConfirmNoLabel(skipNoLabel);
                    adCampaign.setSkipTimerMessage(skipTimerMessage);
                    adCampaign.setIncentiveMessage(incentMessage);
                    adCampaign.setGratificationMessage(jsonObj.optString("gratification_info", "").trim());
                    adCampaign.setGratificationTime(jsonObj.optInt("gratification_time"));

                    // An interstitial form must carry creative markup. A blank one clears the
                    // stored campaign for this adConfig before throwing.
                    if ("interstitial".equalsIgnoreCase(campaignFormType)) {
                        final String interstitial = jsonObj.optString("interstitial_creative").trim();
                        if (!TellalinUtils.hasValue(interstitial)) {
                            TellalinState.clearAdCampaign(adConfig);
                            Logger.d("Invalid interstitial : " + interstitial);
                            throw new PokktException("Invalid Interstitial !");
                        }
                        adCampaign.setInterstitialCreative(interstitial);
                        // For a non-rewarded config the reward value is forced to 0. The rewarded
                        // branch further down runs only when isRewarded is true, so it never
                        // overwrites this value.
                        if (!adConfig.isRewarded()) {
                            adCampaign.setVc(0.0f);
                        }
                    }

                    final String interstitialBaseUrl = jsonObj.optString("webview_base_url").trim();
                    if (TellalinUtils.hasValue(interstitialBaseUrl)) {
                        adCampaign.setInterstitialBaseUrl(interstitialBaseUrl);
                    }

                }
                // Global
                adCampaign.setOfferTitle(jsonObj.optString("offer_title", "").trim());
                // These fields are set for every network, as trimmed text with an empty-string
                // default.
                adCampaign.setVideoTime(jsonObj.optString("video_time", "").trim());
                adCampaign.setCampSuccessLimit(jsonObj.optString("camp_success_limit", "").trim());
                adCampaign.setVideoType(jsonObj.optString("video_type", "").trim());
                adCampaign.setSkip(jsonObj.optString("skip", "").trim());

                // vc is passed on as text, with "0" as the default when absent.
                if (adConfig.isRewarded()) {
                    adCampaign.setVc(jsonObj.optString("vc", "0").trim());
                }

                adCampaign.setVideoClickUrl(jsonObj.optString("video_click_thru", "").trim());

                final String analyticsType = jsonObj.optString("analytics").trim();

                // Unlike the network and form checks, this comparison is case-sensitive, so only
                // the exact text "MOATANALYTICS" enables this block.
                if ("MOATANALYTICS".equals(analyticsType)) {
                    adCampaign.setMoatPartnerId(jsonObj.optString("analytics_key").trim());
                    final String moatData = jsonObj.optString("analytics_data").trim();
                    if (TellalinUtils.hasValue(moatData)) {
                        Logger.d("Moat Analytics Data " + moatData);
                        try {
                            // Only the six known keys are copied, and only when they have a value,
                            // so the map may be empty. A parse failure is logged and leaves the
                            // campaign without Moat ids while parsing continues.
                            final JSONObject moatJson = new JSONObject(moatData);
                            HashMap<String, String> moatAdData = new HashMap<>();
                            String level1 = moatJson.optString("level1");
                            if (TellalinUtils.hasValue(level1)) {
                                moatAdData.put("level1", level1);
                            }
                            String level2 = moatJson.optString("level2");
                            if (TellalinUtils.hasValue(level2)) {
                                moatAdData.put("level2", level2);
                            }
                            String level3 = moatJson.optString("level3");
                            if (TellalinUtils.hasValue(level3)) {
                                moatAdData.put("level3", level3);
                            }
                            String level4 = moatJson.optString("level4");
                            if (TellalinUtils.hasValue(level4)) {
                                moatAdData.put("level4", level4);
                            }
                            String slicer1 = moatJson.optString("slicer1");
                            if (TellalinUtils.hasValue(slicer1)) {
                                moatAdData.put("slicer1", slicer1);
                            }
                            String slicer2 = moatJson.optString("slicer2");
                            if (TellalinUtils.hasValue(slicer2)) {
                                moatAdData.put("slicer2", slicer2);
                            }
                            adCampaign.setMoatAdIds(moatAdData);
                        } catch (Exception e) {
                            Logger.printStackTrace("Failed To Parse Moat Data !", e);
                        }
                    } else {
                        Logger.i("MOAT data is Empty");
                    }
                }

                // Tracker errors are logged and swallowed, so a campaign with malformed trackers
                // is still stored, just without trackers.
                try {
                    final Map<String, List<String>> trackersMap = parseTrackers(jsonObj);
                    adCampaign.setTrackers(trackersMap);
                } catch (Exception e) {
                    Logger.printStackTrace("Failed To Parse Trackers !", e);
                }
                TellalinState.setAdCampaign(adConfig, adCampaign);
                // Because of the break, at most one campaign is stored per response, taken from
                // the first entry that reaches this point.
                break;

            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Wrapping keeps only the message text of the original exception; its type and stack
            // trace are logged just above.
            throw new PokktException(e.getMessage() + " Failed to parse the response");
        }
    }

    /**
     * Reads "trackers" as text and reparses it, so this works whether the server sends a nested
     * object or its string form. Each key whose value is a JSON array maps to the trimmed string
     * forms of its elements, and keys with other values are skipped. A missing field yields an
     * empty map, while invalid JSON throws to the caller. Example: {"start":[" u1 ","u2"],"x":"y"}
     * gives start -> [u1, u2] and no entry for x.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> parseTrackers(final JSONObject jsonObj) throws Exception {
        final Map<String, List<String>> trackersMap = new HashMap<>();
        final String trackers = jsonObj.optString("trackers").trim();
        if (TellalinUtils.hasValue(trackers)) {
            final JSONObject trackersObj = new JSONObject(trackers);
            final Iterator keysIterator = trackersObj.keys();
            while (keysIterator.hasNext()) {
                final String key = keysIterator.next().toString();
                final JSONArray trackerArray = trackersObj.optJSONArray(key);
                if (trackerArray != null) {
                    final List<String> list = new ArrayList<>();
                    for (int j = 0; j < trackerArray.length(); j++) {
                        list.add(trackerArray.optString(j).trim());
                    }
                    trackersMap.put(key, list);
                }
            }
        }
        return trackersMap;
    }

    /**
     * Passes the response through HashGeneratorUtils.getDecodedValue, then turns each array
     * element into a String array of status, points and t_id, in that order, using empty strings
     * for missing fields.
     */
    public static List<String[]> parseTransaction(String response, final Context context, final TellalinConfig tellalinConfig) {
        Logger.e("parseServerResponse result " + response);
        try {
            // When decoding fails, the error is logged and the undecoded response is parsed as it
            // is.
            response = HashGeneratorUtils.getDecodedValue(response);
        } catch (Throwable e) {
            Logger.printStackTrace("CheckTransactionOperationTask Decoding Failed .. retry ...", e);
        }
        final List<String[]> transactionsList = new ArrayList<>();
        if (TellalinUtils.hasValue(response)) {
            Logger.e("Parser: CheckTransactionOperationTask response for check transaction is " + response);
            JSONArray jsonArrResponse;
            JSONObject jsonObjTransaction;

            try {
                // A JSON error stops the loop and the entries already added are returned, so the
                // result can be partial. An empty or unparseable response gives an empty list
                // rather than an exception.
                jsonArrResponse = new JSONArray(response);

                for (int i = 0; i < jsonArrResponse.length(); i++) {
                    jsonObjTransaction = jsonArrResponse.getJSONObject(i);
                    final String status = jsonObjTransaction.optString("status");
                    final String points = jsonObjTransaction.optString("points");
                    final String transactionId = jsonObjTransaction.optString("t_id");
                    final String[] transactionArray = new String[]{status, points, transactionId};
                    transactionsList.add(transactionArray);
                }
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }
        return transactionsList;
    }

    /**
     * Builds the ordered list of mediation networks, keeping the order of the "Networks" array,
     * which the log refers to as priority. Input failing hasValue returns an empty list. A status
     * other than "1", unparseable "others", a missing "Networks" array or a malformed entry throws
     * a PokktException.
     */
    public static List<Network> parseMediationNetwork(final Context context, final String mediationJson) throws Exception {

        final List<Network> networks = new ArrayList<>();
        Logger.i("Mediation response is " + mediationJson);
        if (TellalinUtils.hasValue(mediationJson)) {
            final JSONObject mediationObj = new JSONObject(mediationJson);
            final String status = mediationObj.optString("status");
            final String message = mediationObj.optString("message");
            final String others = mediationObj.optString("others");

            final String fbEnabled = mediationObj.optString("fb_enabled", "").trim();
            // Both flags are only ever set to true here; any other value, or an absent key, leaves
            // whatever was stored earlier.
            if (TellalinUtils.hasValue(fbEnabled) && "1".equalsIgnoreCase(fbEnabled)) {
                TellalinStorage.getStore(context).setFacebookEnabled(true);
            }

            final String gpEnabled = mediationObj.optString("gp_enabled", "").trim();
            if (TellalinUtils.hasValue(gpEnabled) && "1".equalsIgnoreCase(gpEnabled)) {
                TellalinStorage.getStore(context).setGooglePlusEnabled(true);
            }

            JSONObject networksObj;
            try {
                // "others" is parsed before the status is checked, so bad "others" reports the
                // invalid-response message even when the status is also not "1".
                networksObj = new JSONObject(others);
            } catch (Exception e) {
                throw new PokktException("Invalid Response with message : " + message, e);
            }
            if (!"1".equalsIgnoreCase(status)) {
                throw new PokktException("Mediation Response Error:" + message);
            }
            final JSONArray networksArray = networksObj.optJSONArray("Networks");
            if (networksArray == null) {
                Logger.i("No Network In Mediation Response");
                throw new PokktException("No Network In Mediation Response");
            }
            for (int i = 0; i < networksArray.length(); i++) {
                try {
                    final JSONObject networkObj = networksArray.optJSONObject(i);

                    if (networkObj != null) {
                        // Each entry is an object whose first key is the network name and whose
                        // value holds its settings. An empty object makes next() throw, which
                        // becomes "Error In Fetching Networks", and no list is returned.
                        final String name = networkObj.keys().next();
                        final JSONObject obj = networkObj.optJSONObject(name);
                        final String classname = obj.optString("className");
                        final String integrationType = obj.optString("integration_type");
                        final String networkId = obj.optString("id");
                        final String customData = obj.optString("custom_data");

                        // Caching TimeOut
                        final String timeout = obj.optString("timeout", "").trim();

                        final Network network = new Network(name, classname, integrationType, networkId, customData);
                        if (TellalinUtils.hasValue(timeout)) {
                            // timeout arrives in seconds and is stored in milliseconds, so "30"
                            // becomes 30000. A non-numeric value throws and fails the whole call.
                            network.setCachingTimeOut(Long.parseLong(timeout) * 1000);
                        }

                        // incent and non_incent default to 0 when absent or non-numeric.
                        network.setIsIncent(obj.optInt("incent", 0));
                        network.setIsNonIncent(obj.optInt("non_incent", 0));

                        networks.add(network);
                    } else {
                        // A non-object entry is skipped with a log line rather than failing the
                        // call, so the logged positions may not match positions in the returned
                        // list.
                        Logger.i("No Network At Priority" + i);
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                    throw new PokktException("Error In Fetching Networks");
                }
            }
        }
        return networks;
    }

    /**
     * Flattens a JSON object into a string map, with nested values stored as their JSON text.
     * Blank input gives an empty map, and invalid JSON is logged and also yields an empty map
     * instead of an exception.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> parseCustomNetworkData(final String networkJson) {
        final Map<String, String> networkData = new HashMap<>();
        if (TellalinUtils.hasValue(networkJson)) {
            try {
                final JSONObject jsonObject = new JSONObject(networkJson);
                final Iterator objKeys = jsonObject.keys();
                while (objKeys.hasNext()) {
                    String key = objKeys.next().toString();
                    networkData.put(key, jsonObject.optString(key, ""));

                }
            } catch (final Exception e) {
                Logger.printStackTrace(e);
            }
        }
        return networkData;
    }

    /**
     * Parses a notification array and keeps only the entries that pass, in order, the platform,
     * app version, country and last-seen checks. Each kept entry gets a fresh random UUID and the
     * current time as its timestamp. A JSON syntax error becomes a PokktException. Number format
     * errors in the last-seen limits are not caught here and propagate unchanged.
     */
    public static List<PokktNotification> parseNotification(String response, final Context context) throws PokktException {
        final ArrayList<PokktNotification> notificationList = new ArrayList<>();
        try {
            final JSONArray mainArray = new JSONArray(response);
            // The division is done on long values, so the result is truncated to whole days before
            // the float conversion: 36 hours since the stored last-seen time gives 1.0.
            float days = (System.currentTimeMillis() - TellalinStorage.getStore(context).getLastSeen()) / (1000 * 60 * 60 * 24);
            for (int i = 0; i < mainArray.length(); i++) {
                final JSONObject notiObj = mainArray.optJSONObject(i);
                // Entries that are not objects are skipped without a log line.
                if (notiObj != null) {
                    final PokktNotification notification = new PokktNotification();

                    final String platform = notiObj.optString("platform");
                    // A platform or app version that fails hasValue, such as a missing key, counts
                    // as matching this device.
                    if ("Android".equalsIgnoreCase(platform) || !TellalinUtils.hasValue(platform)) {
                        final String appVersion = notiObj.optString("app_version");

                        if (AndroidDeviceInfo.appVersion(context).equalsIgnoreCase(appVersion) || !TellalinUtils.hasValue(appVersion)) {

                            //checks if this notification is for this country or not
                            final JSONArray countriesJson = notiObj.optJSONArray("country");
                            // Without a "country" array the notification applies everywhere. When
                            // the device country is "Unknown", the first listed country matches,
                            // so any non-empty list passes; an empty list always rejects.
                            if (countriesJson != null) {
                                final ArrayList<String> countryList = new ArrayList<String>();

                                for (int j = 0; j < countriesJson.length(); j++) {

                                    if (AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase(countriesJson.optString(j)) || AndroidDeviceInfo.getCountryName(context).equalsIgnoreCase("Unknown")) {
                                        countryList.add(countriesJson.optString(j));
                                        break;
                                    }
                                }
                                if (countryList.size() == 0) {
                                    Logger.e("This notification is not for this country !");
                                    continue;
                                }

                            }

                            //checks if user has exhausted his last seen min time for this Notification
                            final String lastSeenMin = notiObj.optString("last_seen_min_days");
                            if (TellalinUtils.hasValue(lastSeenMin)) {
                                Logger.e("days : " + days + " lastSeenMin: " + lastSeenMin);
                                // Both limits are inclusive whole-day bounds. With
                                // last_seen_min_days "3" and last_seen_max_days "7", days of 3
                                // through 7 pass, while 2 or 8 skip the notification.
                                if (days < Long.parseLong(lastSeenMin)) {
                                    Logger.e("user has launched application before min range !");
                                    continue;
                                }
                            }

                            //checks if user has exhausted his last seen max time for this Notification
                            final String lastSeenMax = notiObj.optString("last_seen_max_days");

                            if (TellalinUtils.hasValue(lastSeenMax)) {
                                Logger.e("days : " + days + " lastSeenMax: " + lastSeenMax);
                                if (days > Long.parseLong(lastSeenMax)) {
                                    Logger.e("user has launched application after max range !");
                                    continue;
                                }
                            }

                            notification.setId(notiObj.optString("id"));
                            notification.setAppId(notiObj.optString("app_id"));
                            notification.setHeader(notiObj.optString("header"));
                            notification.setBody(notiObj.optString("body"));
                            notification.setImageUrl(notiObj.optString("image"));
                            notification.setTimeStamp(Long.toString(System.currentTimeMillis()));

                            notification.setUUID(UUID.randomUUID().toString());

                            notification.setRepeatBy(notiObj.optString("repeat_by"));
                            notification.setFrequency(notiObj.optString("frequency"));
                            notification.setDates(notiObj.optString("dates"));
                            notification.setHour(notiObj.optString("hour"));
                            notification.setDays(notiObj.optString("days"));
                            final String updateTime = notiObj.optString("insertdatetime");

                            if (TellalinUtils.hasValue(updateTime)) {
                                // The hour is read on the 24-hour clock. Text that cannot be parsed
                                // falls back to the current time.
                                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                try {
                                    Date date = format.parse(updateTime);
                                    notification.setUpdatedTime(Long.toString(date.getTime()));
                                } catch (final ParseException e) {
                                    Logger.e("Parsing of insertdatetime failed : " + updateTime);
                                    notification.setUpdatedTime(Long.toString(System.currentTimeMillis()));
                                }
                            } else {
                                notification.setUpdatedTime(Long.toString(System.currentTimeMillis()));
                            }
                            // Entries rejected by platform or version are logged in the else
                            // branches below, while those rejected by country or last-seen skip
                            // ahead through continue.
                            notificationList.add(notification);
                        } else {
                            Logger.e("This notification is not for this application version !");
                        }
                    } else {
                        Logger.e("This notification is not for android platform !");
                    }
                }

            }

        } catch (final JSONException e) {
            Logger.printStackTrace(e);
            throw new PokktException("Failed To Parse Notification Response !");
        }
        return notificationList;
    }
}
