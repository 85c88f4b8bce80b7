package com.app.pokktsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.app.pokktsdk.delegates.ToastMessageDelegate;
import com.app.pokktsdk.exceptions.PokktException;

/**
 * Check if the metadata are added properly.
 */
public class ManifestData {

  /**
   * Read the raw metadata value for the key
   *
   * @param context context(Activity or Application)
   * @param keyName metadata Key
   * @throws PokktException if the application info could not be found
   */
  private static Object readKey(Context context, String keyName) throws PokktException {
    // The lookup uses the caller's own package name, and GET_META_DATA is required or metaData is
    // not filled in.
    try {
      ApplicationInfo appInfo = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = appInfo.metaData;
      // metaData is null when the manifest declares no meta-data at all
      return bundle != null ? bundle.get(keyName) : null;
    } catch (PackageManager.NameNotFoundException ex) {
      Logger.printStackTrace(ex);
      // A missing package is reported as PokktException so that callers handle a single exception
      // type.
      throw new PokktException("Could not find required meta data in manifest");
    }
  }

  /**
   * @param permission permission need to check
   * @return success or failure
   */
  @SuppressWarnings("all")
  public static boolean checkPermission(Context context, String permission) {
    boolean result = true;
    // This returns false only when the permission is absent. The developer is then told through
    // both the log and a toast.
    if (!AndroidDeviceInfo.isPermissionAvailable(context, permission)) {
      // Log an error and notify if permission is not added in the publisher program
      Logger.e("Undefined permission: " + permission + ", Please make sure you have added this permission in manifest");
      ToastMessageDelegate.sendMessage(context, "Undefined permission: " + permission);
      result = false;
    }
    return result;
  }

  /**
   * It will return the string value of from meta data key
   *
   * @param context the application context
   * @param keyName the key to read value for
   * @return the string value for the key in meta data
   * @throws PokktException if the meta data could not be read
   */
  public static String getString(Context context, String keyName) throws PokktException {
    // A missing key returns null. A value of another type, such as numeric meta-data, is given
    // as its text.
    Object value = readKey(context, keyName);
    return (value != null) ? value.toString() : null;
  }

  /**
   * It will return the integer value of from meta data key
   *
   * @param context the application context
   * @param keyName the key to read value for
   * @return the integer value for the key in meta data
   * @throws PokktException if the meta data could not be read or is not a valid integer
   */
  public static Integer getInt(Context context, String keyName) throws PokktException {
    Object obj = readKey(context, keyName);
    Integer value = null;
    // Both a number and a numeric string are accepted, e.g. "30" gives 30. Any other type, such as
    // a float, leaves the result null.
    if (obj instanceof Integer) {
      value = (Integer) obj;
    }
    if (obj instanceof String) {
      try {
        value = Integer.parseInt((String) obj);
      } catch (NumberFormatException e) {
        Logger.printStackTrace(e);
        // Only a string that cannot be parsed, such as "abc", raises an error. A missing key
        // returns null instead.
        throw new PokktException("Invalid integer from metadata");
      }
    }
    return value;
  }

  /**
   * It will return the boolean value of from meta data key
   *
   * @param context the application context
   * @param keyName the key to read value for
   * @return the boolean value for the key in meta data
   * @throws PokktException if the meta data could not be read
   */
  public static Boolean getBoolean(Context context, String keyName) throws PokktException {
    Object obj = readKey(context, keyName);
    Boolean value = null;
    if (obj instanceof Boolean) {
      value = (Boolean) obj;
    }
    if (obj instanceof String) {
      try {
        // parseBoolean never throws. Any string other than "true" (case ignored) gives false, e.g.
        // "yes" gives false, so the catch is never reached.
        value = Boolean.parseBoolean((String) obj);
      } catch (Exception e) {
        Logger.printStackTrace(e);
        throw new PokktException("Invalid boolean from metadata");
      }
    }
    return value;
  }
}
