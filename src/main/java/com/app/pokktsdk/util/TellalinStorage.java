package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.model.UserDetails;

/**
 * Gives the SDK's stored values and the user's details, both kept in the app's SharedPreferences.
 */
public class TellalinStorage {

	private static final String STORE_PREFERENCES = "tellalin_store";
	private static final String USER_DETAILS_PREFERENCES = "tellalin_user_details";

	/**
	 * @param context any context of the app
	 * @return the SDK's stored values
	 */
	public static Store getStore(Context context) {
		return new Store(context.getSharedPreferences(STORE_PREFERENCES, Context.MODE_PRIVATE));
	}

	/**
	 * @param context any context of the app
	 * @return the user's stored details
	 */
	public static UserDetails getUserDetails(Context context) {
		return new UserDetails(context.getSharedPreferences(USER_DETAILS_PREFERENCES, Context.MODE_PRIVATE));
	}
}
