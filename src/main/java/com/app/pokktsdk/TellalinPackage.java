package com.app.pokktsdk;

import android.content.Context;
import android.location.Location;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.model.UserDetails;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app, device and user values that go with the SDK's requests. prepare gathers them and
 * getAsRequestString gives them as URL-encoded "&key=value" pairs.
 */
public class TellalinPackage {

	private static final TellalinPackage tellalinPackage = new TellalinPackage();

	/**
	 * The package name of the app, "" before the first prepare.
	 */
	public String appBundleName = "";

	/**
	 * The Android id of the device, "" when it cannot be read.
	 */
	public String deviceId = "";

	/**
	 * The values of the last prepare on each thread, so parallel requests do not mix their values.
	 */
	private final ThreadLocal<Map<String, String>> requestValues = new ThreadLocal<Map<String, String>>() {
		@Override
		protected Map<String, String> initialValue() {
			return new LinkedHashMap<String, String>();
		}
	};

	private TellalinPackage() {
	}

	/**
	 * @return the one TellalinPackage
	 */
	public static TellalinPackage getTellalinPackage() {
		return tellalinPackage;
	}

	/**
	 * Gathers the app, device and user values for the next request.
	 *
	 * @param context any context of the app
	 * @param tellalinConfig the config of the request
	 * @param isOfferwall true for offerwall requests, which also carry the offerwall's asset value,
	 *            close-on-success flag and page
	 * @throws PokktException when a value cannot be read
	 */
	public synchronized void prepare(Context context, TellalinConfig tellalinConfig, boolean isOfferwall)
			throws PokktException {
		try {
			Map<String, String> values = new LinkedHashMap<String, String>();
			appBundleName = AndroidDeviceInfo.getPackageName(context);
			deviceId = AndroidDeviceInfo.getAndroidId(context);

			values.put("app_bundle", appBundleName);
			values.put("app_version", AndroidDeviceInfo.appVersion(context));
			values.put("sdk_version", TellalinUtils.getSdkVersion());
			values.put("device_id", deviceId);
			values.put("mac", AndroidDeviceInfo.getMacAddress(context));
			values.put("os", "Android");
			values.put("os_version", AndroidDeviceInfo.getOsVersion());
			values.put("api_level", Integer.toString(AndroidDeviceInfo.getApiVersion()));
			values.put("device_name", AndroidDeviceInfo.getDeviceName());
			values.put("device_type", AndroidDeviceInfo.getDeviceType(context));
			values.put("carrier", AndroidDeviceInfo.getCarrierName(context));
			values.put("network", AndroidDeviceInfo.getNetworkClass(context));
			values.put("screen_width", AndroidDeviceInfo.getScreenWidth(context));
			values.put("screen_height", AndroidDeviceInfo.getScreenHeight(context));
			values.put("screen_density", AndroidDeviceInfo.screenDensityCategory(context));
			values.put("density_x", AndroidDeviceInfo.getScreenDensityX(context));
			values.put("density_y", AndroidDeviceInfo.getScreenDensityY(context));
			values.put("country", AndroidDeviceInfo.getCountryName(context));
			values.put("language", AndroidDeviceInfo.language());
			values.put("user_agent", AndroidDeviceInfo.getUserAgent());
			values.put("timestamp", Long.toString(AndroidDeviceInfo.getTimestamp()));
			Location location = AndroidDeviceInfo.getDeviceLocation(context);
			if (location != null) {
				values.put("latitude", Double.toString(location.getLatitude()));
				values.put("longitude", Double.toString(location.getLongitude()));
			}

			Store store = TellalinStorage.getStore(context);
			values.put("third_party_user_id", store.getThirdPartyUserId());
			values.put("email", store.getEmailAddress());
			values.put("maturity_rating", store.getMaturityRating());
			values.put("mobile", store.getMobileNumber());
			values.put("ad_id", store.getAdId());
			values.put("limited_tracking", store.isLimitedTracking() ? "1" : "0");
			values.put("fb_enabled", store.isFacebookEnabled() ? "1" : "0");
			values.put("gp_enabled", store.isGooglePlusEnabled() ? "1" : "0");

			UserDetails userDetails = TellalinStorage.getUserDetails(context);
			values.put("name", userDetails.getName());
			values.put("age", userDetails.getAge());
			values.put("sex", userDetails.getSex());
			values.put("location", userDetails.getLocation());
			values.put("marital_status", userDetails.getMaritalStatus());
			values.put("birthday", userDetails.getBirthday());
			values.put("facebook_id", userDetails.getFacebookID());
			values.put("twitter_handle", userDetails.getTwitterHandle());
			values.put("education", userDetails.getEducationInformation());
			values.put("nationality", userDetails.getNationality());
			values.put("employment", userDetails.getEmploymentStatus());

			if (isOfferwall) {
				values.put("coin_value_limit", store.getPreAssetValue());
				values.put("close_on_success", store.isPreCloseOnSuccessFlag() ? "1" : "0");
				values.put("page", AndroidDeviceInfo.page());
			}
			requestValues.set(values);
		} catch (Exception e) {
			throw new PokktException("Could not prepare the request values !", e);
		}
	}

	/**
	 * @param tellalinConfig the config whose application id and security key lead the values
	 * @return "&app_id=...&security_key=..." followed by the values that this thread prepared and that
	 *         have a value, all URL-encoded
	 */
	public String getAsRequestString(TellalinConfig tellalinConfig) {
		StringBuilder request = new StringBuilder();
		HttpUtils.appendRequestParam(request, "&app_id=", tellalinConfig.getApplicationId());
		HttpUtils.appendRequestParam(request, "&security_key=", tellalinConfig.getSecurityKey());
		for (Map.Entry<String, String> value : requestValues.get().entrySet()) {
			HttpUtils.appendRequestParamNotEmpty(request, "&" + value.getKey() + "=", value.getValue());
		}
		return request.toString();
	}
}
