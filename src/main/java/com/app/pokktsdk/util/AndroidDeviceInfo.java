package com.app.pokktsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The Class AndroidDeviceInfo contains method to get the device information.
 */
public class AndroidDeviceInfo {

    /**
     * Shared by every caller: updateLocationInfo's listener sets it, and getDeviceLocation
     * replaces it with the last known fix when there is one.
     */
    private static Location location = null;
    private static LocationListener locationListener = null;

    /**
     * <p>
     * The method used to get the mac id from the device.
     * </p>
     *
     * @param mContext
     *            the mContext is the instance of activity
     * @return string the string is having the mac id as the return value
     */

    public static String getMacAddress(Context mContext) {
        String macId = "";
        // Without ACCESS_WIFI_STATE the method returns "" and does not throw.
        boolean isPermission = isPermissionAvailable(mContext, Manifest.permission.ACCESS_WIFI_STATE);
        if (isPermission) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            macId = wifiManager.getConnectionInfo().getMacAddress();
            if (macId == null) {
                macId = "";
            }
        }
        return macId;
    }

    /**
     * isPermissionAvailable
     *
     * @param context
     * @param permission {pass the final permission variable.}
     * @return {if user is granted the permission then return true else return false}
     */
    public static boolean isPermissionAvailable(final Context context, final String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * <p>
     * The method used to get the android id from the mobile device.
     * </p>
     *
     * @param mContext
     *            the mContext is the instance of activity
     * @return string the string is having the android id as the return value
     */
    public static String getAndroidId(Context mContext) {
        // The ANDROID_ID lookup is guarded by READ_PHONE_STATE, so without that permission the
        // result is "".
        String androidId = "";
        if (isPermissionAvailable(mContext, Manifest.permission.READ_PHONE_STATE)) {
            androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * @param context -> Application context
     * @return the device type as a String can be tablet or phone.
     */
    public static String getDeviceType(Context context) {
        // LARGE and XLARGE screen sizes both count as "Tablet", because the masked size values are
        // ordered small to xlarge.
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "Tablet" : "Phone";
    }

    /**
     * <p>
     * The method is used to check whether the package is installed or not
     * </p>
     *
     * @param context     the instance of activity
     * @param packagename is the package name
     * @return a value true if the package is available else false.
     */

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The lookup is only a presence check, and NameNotFoundException is the signal that
            // the package is absent.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * <p>
     * The method used to get the network type
     * </p>
     *
     * @param mContext the instance of activity
     * @return a string value of the network. Possible values are
     * Wifi, 2G, 3G, 4G, Unknown
     */
    public static String getNetworkClass(Context mContext) {
        // If any lookup throws, the method returns "" instead of "Unknown".
        String networkClass = "";
        try {

            TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            // An active Wi-Fi connection takes precedence over the cellular network type.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkClass = "Wifi";
            } else {
                int networkType = mTelephonyManager.getNetworkType();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkClass = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        /** fall-through */
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkClass = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkClass = "4G";
                        break;
                    // Any type not listed above, including newer radio types, is reported as
                    // "Unknown".
                    default:
                        networkClass = "Unknown";
                }

            }
        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return networkClass;

    }

    /**
     * <p>
     * The method used to get the screen density of the device
     * </p>
     *
     * @param c the instance of activity
     * @return a string value contains the screen density
     */
    public static String getScreenDensityX(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // This is the physical horizontal dpi as a float string, for example "403.411".
        return "" + metrics.xdpi;
    }

    /**
     * <p>
     * The method used to get the screen density category of the device
     * </p>
     *
     * @param context the instance of activity
     * @return a string value contains the screen density category
     * Possible values are LDPI, MDPI, HDPI, XHDPI
     */
    public static String screenDensityCategory(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Densities other than the four listed buckets, such as xxhdpi, give an empty string.
        String density_category = "";
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                density_category = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density_category = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density_category = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density_category = "XHDPI";
                break;

            default:
                break;
        }
        return density_category;
    }

    public static String getScreenDensityY(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // This is the vertical counterpart of getScreenDensityX and reads ydpi.
        return "" + metrics.ydpi;
    }

    /**
     * <p>
     * The method used to get the package name of the app
     * </p>
     *
     * @param mContext is the contect of the application
     * @return package name
     */
    public static String getPackageName(Context mContext) {
        String package_name = mContext.getPackageName();
        if (package_name == null) {
            package_name = "";
        }
        return package_name;
    }

    /**
     * <p>
     * The method used to get the screen width of the device
     * </p>
     *
     * @param c the instance of activity
     * @return string of screen width
     */
    public static String getScreenWidth(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The width is in pixels for the current orientation, so it swaps with the height when the
        // screen rotates.
        return "" + metrics.widthPixels;
    }

    /**
     * <p>
     * The method used to get the screen height of the device
     * </p>
     *
     * @param c the instance of activity
     * @return string of screen height
     */
    public static String getScreenHeight(Context c) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return "" + metrics.heightPixels;
    }

    /**
     * hideKeyboard
     *
     * @param actv
     */
    public static void hideKeyboard(final Activity actv) {

        try {
            InputMethodManager inputManager = (InputMethodManager) actv.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without a focused view there is no window token, so nothing is hidden.
            if (actv.getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(actv.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            Logger.printStackTrace("KeyBoardUtil", ex);
        }
    }

    /**
     * <p>
     * The method used to get the sim carrier name
     * </p>
     *
     * @param mContext the mContext is the instance of activity
     * @return string of carrier name
     */
    public static String getCarrierName(Context mContext) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telephonyManager.getNetworkOperatorName();
        if (carrierName == null) {
            carrierName = "";
        }
        return carrierName;
    }

    /**
     * <p>
     * The method used to get the timestamp
     * </p>
     *
     * @return timestamp
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * <p>
     * The method used to get the user agent
     * </p>
     *
     * @return String user agent
     */

    public static String getUserAgent() {
        // This can be null if the system property is not set.
        return System.getProperty("http.agent");
    }

    /**
     * <p>
     * The method used to get the application version
     * </p>
     *
     * @param c the instance of activity
     * @return string of application version
     */

    public static String appVersion(Context c) {
        String version = "";
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // On failure the result stays "", and versionName itself may also be null.
            version = pInfo.versionName;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return version;
    }

    /**
     * <p>
     * The method used to get the device name
     * </p>
     *
     * @return string device name
     */

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This avoids repeating the maker, e.g. model "Samsung X" with maker "Samsung" gives
        // "Samsung X" and not "Samsung Samsung X".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * <p>
     * The method used to get the language
     * </p>
     *
     * @return string language
     */

    public static String language() {
        return "en";
    }

    /**
     * <p>
     * The method used to get the page
     * </p>
     *
     * @return string page
     */
    public static String page() {
        return "1";
    }

    /**
     * Only the first character is upper-cased; null or empty input gives "".
     */
    private static String capitalize(final String param) {
        String capped = param;
        if (capped == null || capped.length() == 0) {
            capped = "";
        } else {
            char first = capped.charAt(0);
            if (!Character.isUpperCase(first)) {
                // For example "lge" becomes "Lge"; the rest of the string is left unchanged.
                capped = Character.toUpperCase(first) + capped.substring(1);
            }
        }
        return capped;
    }

    /**
     * <p>
     * The method used to get the os version
     * </p>
     *
     * @return Sting os version
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the IMEI no. of the installed device
     *
     * @param ctx
     * @return String
     */
    public static String getIMEINo(Context ctx) {
        String imeiNo = "";
        if (AndroidDeviceInfo.isPermissionAvailable(ctx, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null, so the result is not always non-null, unlike the ""
            // given when permission is missing.
            imeiNo = tm.getDeviceId();
        }
        return imeiNo;
    }

    /**
     * Get the IMSI no. of the installed device
     *
     * @param ctx
     * @return String
     */
    public static String getIMSINumber(Context ctx) {


        // Without the phone state permission this gives "", as getIMEINo does.
        String imsiString = "";
        if (AndroidDeviceInfo.isPermissionAvailable(ctx, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
            imsiString = telephonyManager.getSubscriberId(); // If the card is present returns the IMSI no, otherwise null
        }
        return imsiString;
    }

    /**
     * <p>
     * The method used to get the base path
     * </p>
     *
     * @return String base path
     */
    public static String getBasePath(Activity act) {
        String strAppPath = "";
        File folder = act.getApplication().getExternalCacheDir();
        // The app's external cache directory is preferred; otherwise a "Tellalin/" folder under the
        // external storage root is used.
        if (folder != null && folder.exists()) {
            strAppPath = folder.getAbsolutePath() + "/";
        } else {
            folder = Environment.getExternalStorageDirectory();
            // The path always ends with "/", so callers can append file names directly.
            strAppPath = folder.getAbsolutePath() + "/Tellalin/";
        }
        return strAppPath;
    }

    /**
     * isMobileInternet
     *
     * @param mContext
     * @return true if able to detect mobile internet connection else false.
     */
    public static boolean isMobileInternet(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device with no mobile network, such as a Wi-Fi-only tablet, reports no info.
        return mMobile != null && mMobile.isConnected();
    }

    /**
     * <p>
     * The method used to get is Network Available
     * </p>
     *
     * @param mContext the mContext is the instance of activity
     * @return true if network is available else false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        try {

            ConnectivityManager connec = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // 1: For Wifi Network
            android.net.NetworkInfo wifi = connec
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is checked first; after that, cellular data counts as available even while it
            // is still connecting.
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            } else {

                TelephonyManager tm = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (tm.getDataState() == TelephonyManager.DATA_CONNECTED) {
                    return true;
                } else if (tm.getDataState() == TelephonyManager.DATA_CONNECTING) {
                    return true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    android.net.NetworkInfo wimax = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    if (wimax != null && wimax.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

            }

        } catch (Exception ex) {
            Logger.printStackTrace(ex);
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable(Context ctx) {
        boolean mExternalStorageAvailable = false;
        // The WRITE_EXTERNAL_STORAGE permission is required as well as a mounted medium.
        if (AndroidDeviceInfo.isPermissionAvailable(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageAvailable = true;
            }
        }
        return mExternalStorageAvailable;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only mounts count as readable, unlike in the writable check.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @param context
     * @return list of installed packages on users device
     */
    public static List<PackageInfo> getInstalledPackages(final Context context) {
        return context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
    }

    public static String getCountryName(final Context ctx) {

        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = telephonyManager.getNetworkCountryIso();
        // An empty or missing ISO country code becomes "Unknown".
        if (!TellalinUtils.hasValue(countryCode)) {
            countryCode = "Unknown";
        }
        return countryCode;
    }

    public static void updateLocationInfo(final Context ctx) {

        try {
            if (isPermissionAvailable(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                final LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

                // The listener is created and registered at most once per process, and repeated
                // calls do nothing while it exists.
                if (locationListener == null) {
                    // Define a listener that responds to location updates
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(final Location loc) {
                            // Called when a new location is found by the network location provider.

                            Logger.i("onLocationChanged " + loc.toString() + ":" + loc.getLongitude() + loc.getLatitude());
                            // The first network fix is stored and the listener is then
                            // unregistered, so only one update is taken.
                            location = loc;
                            try {
                                // locationListener is never reset to null, so after this removal
                                // later calls register nothing new.
                                locationManager.removeUpdates(this);
                            } catch (Exception e) {
                                Logger.e("Could not remove the location listener");
                            }
                        }

                        @Override
                        public void onStatusChanged(final String s, final int i, final Bundle bundle) {
                            Logger.i("onStatusChanged" + s);
                        }

                        @Override
                        public void onProviderEnabled(final String s) {
                            Logger.i("onProviderEnabled" + s);
                        }

                        @Override
                        public void onProviderDisabled(final String s) {
                            Logger.i("onProviderDisabled" + s);
                        }
                    };

                    // Register the listener with the Location Manager to receive location updates
                    try {
                        // The network provider is asked for updates at most every 2 minutes
                        // (2*60*1000 = 120000 ms), with no minimum distance.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2 * 60 * 1000, 0, locationListener);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
            }

        } catch (Throwable error) {
            Logger.printStackTrace("Error in getting location", error);
        }
    }

    public static Location getDeviceLocation(final Context ctx) {

        try {
            if (isPermissionAvailable(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                try {
                    // A last fix replaces the shared location; without one the stored fix stays.
                    Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastKnownLocation != null) {
                        location = lastKnownLocation;
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }

                if (location != null) {

                    Logger.i("Last Location " + location.toString() + ": Longitude: " + location.getLongitude() + " Latitude: " + location.getLatitude());

                }
            }
        } catch (Throwable error) {
            Logger.printStackTrace("Error in getting location", error);
        }
        // Without permission this returns whatever value the shared field last held.
        return location;
    }

    public static String getDeviceAddress(Context ctx, final Location location) {

        // The result is always a JSON string, and "{}" is returned when location is null, the
        // lookup fails or no address is found.
        JSONObject addressJson = new JSONObject();
        if (location != null) {

            try {
                Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
                // Only the single closest address is requested.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    Address addressObj = addresses.get(0);

                    if (addressObj != null) {
                        // JSONObject.put removes the key when its value is null, so missing
                        // address parts are left out of the output.
                        addressJson.put("pin", addressObj.getPostalCode());
                        addressJson.put("country", addressObj.getCountryName());
                        addressJson.put("state", addressObj.getAdminArea());
                        addressJson.put("city", addressObj.getLocality());
                        addressJson.put("locality", addressObj.getSubLocality());
                        addressJson.put("area", addressObj.getSubAdminArea());

                        Logger.i(addressObj.toString());
                        Logger.i(addressJson.toString());
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        return addressJson.toString();
    }
}
