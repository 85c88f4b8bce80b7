/*
 * Handles a broadcast whose data string names a package, and acts only when that package matches
 * the one TellalinStorage holds as the pending install. On a match it shows a toast naming the app
 * and clears the stored package, so a later broadcast for it no longer matches. It then updates
 * the tbl_transaction rows for that package through DataBase, logging every row before and after.
 * Each static helper opens its own DataBase and closes it in a finally block.
 */
package com.app.pokktsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.widget.Toast;

import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;

public class AppInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("action in reciever : yes " + intent.getAction());
        String package_name = intent.getDataString();
        // For example, "package:com.example.game" becomes "com.example.game". A string without ':'
        // gives an indexOf of -1, so substring(0) keeps it whole.
        package_name = package_name.substring(package_name.indexOf(':') + 1);//strip the "package:" scheme prefix
        Logger.e("package_name in reciever : " + package_name);
        String package_name_setting = TellalinStorage.getStore(context).getPackageInstall();
        TellalinStorage.getStore(context).getApplicationId();
        Logger.e("package_name in setting : " + package_name_setting);

        // Trimming and the case-insensitive comparison make " Com.Example.Game" match
        // "com.example.game".
        if (package_name_setting.trim().equalsIgnoreCase(package_name.trim())) {

            String applicationName = null;
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(package_name_setting, 0);
            } catch (final PackageManager.NameNotFoundException ignored) {
            }
            // A failed lookup is swallowed above, so the label falls back to "(unknown)" instead
            // of throwing.
            applicationName = (appInfo != null ? pm.getApplicationLabel(appInfo) : "(unknown)").toString();
            Logger.e("package_name applicationName : " + applicationName);

            Toast.makeText(context, "Launch " + applicationName + " and run for 30 seconds to receive your reward.", Toast.LENGTH_LONG).show();
            TellalinStorage.getStore(context).setPackageInstall("");
            printAllDbRecords(context);
            updatePackageNameInDB(context, package_name);
            printAllDbRecords(context);
        }
    }


    public static void updatePackageNameInDB(Context mContext, String package_name) {
        DataBase mDb = null;
        try {
            mDb = new DataBase(mContext);
            Logger.e("starting update for package name");
            // sqlEscapeString wraps the name in quotes and doubles any single quotes, so the where
            // clause compares package_name to a literal.
            mDb.updateStatus(mDb, "tbl_transaction", 0, "package_name=" + DatabaseUtils.sqlEscapeString(package_name), String.valueOf(1), mContext);
            mDb.close();
            return;
        } catch (SQLException e) {
            Logger.printStackTrace("SQL exception while updating package name in db record", e);
        } finally {
            if (mDb != null) {
                mDb.close();
            }
        }
    }

    public static void printAllDbRecords(Context mContext) {
        DataBase mDb = null;
        Cursor mCursor = null;
        try {
            mDb = new DataBase(mContext);
            mDb.open();
            mCursor = mDb.query("tbl_transaction", DataBase.INT_TRANSACTION, null, null);
            // A null or empty cursor logs nothing. The finally block still closes both resources,
            // including after the early return below.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                do {
                    // Reads columns 0 to 6, so the INT_TRANSACTION projection must supply at least
                    // seven columns.
                    Logger.e("DB RECORD :: " + mCursor.getString(0) + " :: " + mCursor.getString(1) + " :: " + mCursor.getString(2) + " :: " + mCursor.getString(3) + " :: " + mCursor.getString(4) + " :: " + mCursor.getString(5) + " :: " + mCursor.getString(6));
                } while (mCursor.moveToNext());
                return;
            }
        } catch (SQLException e) {
            Logger.printStackTrace("SQL exception while printing db record", e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (mDb != null) {
                mDb.close();
            }
        }
    }

}
