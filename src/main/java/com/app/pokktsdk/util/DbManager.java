/*
 * Stores SDK records through DataBase: transactions, cached offer files and notifications. Each
 * method builds its own DataBase, opens it, does one lookup or write and closes it in a finally
 * block, so no connection is shared between calls. Insert-or-update methods first query by their
 * key column and branch on whether a row came back. add, addOffer, addOrUpdateOffer and
 * addOrUpdateNotification rethrow failures as PokktException with an ErrorCode description,
 * SQLException mapping to the database-open error and anything else to a table-specific one, while
 * the remaining methods only log.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.model.Store;

import java.io.File;

import static com.app.pokktsdk.util.DataBase.COLUMN_CAMPAIGN_URL;
import static com.app.pokktsdk.util.DataBase.COLUMN_IMAGE_FILENAME;
import static com.app.pokktsdk.util.DataBase.COLUMN_OFFER_EXPIRY_DAYS;
import static com.app.pokktsdk.util.DataBase.COLUMN_OFFER_ID;
import static com.app.pokktsdk.util.DataBase.COLUMN_OFFER_USEDATE;
import static com.app.pokktsdk.util.DataBase.COLUMN_VIDEO_FILENAME;
import static com.app.pokktsdk.util.DataBase.INT_NOTIFICATION;
import static com.app.pokktsdk.util.DataBase.INT_OFFER;
import static com.app.pokktsdk.util.DataBase.TABLE_NOTIFICATION;
import static com.app.pokktsdk.util.DataBase.TABLE_OFFER;

public class DbManager {

    /**
     * Inserts a transaction only when no row with the same t_id exists, so repeated calls with one
     * transaction id keep the first record and its status.
     */
    public static void add(Context context, Store store, String status) throws PokktException {

        DataBase db = new DataBase(context);
        Cursor c = null;

        try {

            db.open();

            c = db.query("tbl_transaction", DataBase.INT_TRANSACTION, "t_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(store.getTransactionId())), null);

            if (!(c != null && c.getCount() > 0)) {
                // App install takes precedence: "0" when getAppInstall() is true even if webdirect
                // is also set, "1" for webdirect alone, "2" otherwise.
                String transaction_type;
                if (store.getAppInstall())
                    transaction_type = "0";
                else if (store.getWebdirect())
                    transaction_type = "1";
                else
                    transaction_type = "2";
                // The order must match columns 1 to 6 of row 0 in DataBase.tables, because insert
                // maps values by position.
                String[] values = new String[]{store.getTransactionId(), store.getPoints(), transaction_type, store.getAppInstalledType(), store.getPackageInstall(), status};

                for (int i = 0; i < values.length; i++) {
                    Logger.e("addToQue : values[" + i + "] : " + values[i]);
                }

                db.insert("tbl_transaction", DataBase.INT_TRANSACTION, values);

                Logger.e("addToQue : createAlert called");

            } else {
                Logger.e("alert fetch returned no count!!");
            }

        } catch (SQLException e) {
            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_TRANSACTION_TABLE_INSERT.getErrorDescription());
        } finally {
            if (c != null)
                c.close();
            // Runs on every path, including after a PokktException is thrown, so the helper is
            // released.
            db.close();
        }
    }

    /**
     * Inserts a new offer row with use_date set to the current time in milliseconds as text,
     * leaving event_uri at its default. It opens a DataBase of its own, separate from any the
     * caller holds. Integer.MAX_VALUE is only the starting value; a completed insert replaces it
     * with the new row id, or -1 if SQLite rejected the row.
     */
    private static long addOffer(Context context, String offerId,
                                 String expiryDays, String campaignUrl, String videoFileName,
                                 String imageFileName) throws PokktException {

        long rc = Integer.MAX_VALUE;

        DataBase db = new DataBase(context);

        try {

            db.open();

            String[] values = new String[]{offerId, Long.toString(System.currentTimeMillis()), expiryDays, campaignUrl, videoFileName, imageFileName};

            for (int i = 0; i < values.length; i++)
                Logger.e("add To Offer Table : values[" + i + "] : " + values[i]);

            rc = db.insert("tbl_offer", INT_OFFER, values);

        } catch (SQLException e) {
            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
        } catch (Exception e) {

            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_OFFER_TABLE_INSERT.getErrorDescription());
        } finally {
            db.close();
        }
        return rc;

    }

    /**
     * Caches one downloaded file per offer id: an existing offer's row is updated, while a new id
     * is passed to addOffer. The returned number differs by branch, being the count of rows
     * changed after an update but the new row id after an insert. A null campaignUrl on an
     * existing offer throws inside the try and surfaces as the offer-update error.
     */
    public static long addOrUpdateOffer(Context context, String offerId,
                                        String expiryDays, String campaignUrl, String fileName,
                                        DownloadType downloadType) throws PokktException {

        long rowId = Integer.MAX_VALUE;

        DataBase db = new DataBase(context);

        Cursor c = null;

        try {

            db.open();

            // offerId is bound to the ? placeholder, so it is matched as a literal value.
            c = db.query(TABLE_OFFER, INT_OFFER, DataBase.COLUMN_OFFER_ID + "=?", new String[]{offerId}, null, null, null);

            if (c != null && c.getCount() > 0) {
                Logger.e("Offers count: " + c.getCount());
                c.moveToFirst();

                String campaignUrlInDb = c.getString(c.getColumnIndex(COLUMN_CAMPAIGN_URL));

                // The comparison ignores case, so URLs that differ only in letter case count as
                // the same campaign and keep their files.
                if (!campaignUrl.equalsIgnoreCase(campaignUrlInDb)) {
                    String videoFileNameOnDb = c.getString(c.getColumnIndex(COLUMN_VIDEO_FILENAME));
                    String imageFileNameOnDb = c.getString(c.getColumnIndex(COLUMN_IMAGE_FILENAME));
                    if (TellalinUtils.hasValue(videoFileNameOnDb)) {
                        FileUtils.deleteFiles(new File(videoFileNameOnDb));
                        Logger.e("Deleted file: " + videoFileNameOnDb+ "for offer id: " + offerId);
                    }
                    if (TellalinUtils.hasValue(imageFileNameOnDb)) {
                        FileUtils.deleteFiles(new File(imageFileNameOnDb));
                        Logger.e("Deleted file: " + imageFileNameOnDb);
                    }
                    // Neither deleted file stays named in the row; the update below names the new one.
                    db.update(TABLE_OFFER, new String[]{COLUMN_VIDEO_FILENAME, COLUMN_IMAGE_FILENAME}, new String[]{null, null},
                            COLUMN_OFFER_ID + "=?", new String[]{offerId});
                }

                // Only VIDEO_DOWNLOAD writes the video column; every other download type puts
                // fileName in the image column. Both branches refresh use_date, URL and expiry,
                // and the column not chosen keeps its value unless the URL change above cleared
                // it.
                if (downloadType == DownloadType.VIDEO_DOWNLOAD) {
                    rowId = db.update(TABLE_OFFER, new String[]{COLUMN_OFFER_USEDATE, COLUMN_VIDEO_FILENAME, COLUMN_CAMPAIGN_URL, COLUMN_OFFER_EXPIRY_DAYS},
                            new String[]{Long.toString(System.currentTimeMillis()), fileName, campaignUrl, expiryDays}, COLUMN_OFFER_ID + "=?", new String[]{offerId});
                } else {
                    rowId = db.update(TABLE_OFFER, new String[]{COLUMN_OFFER_USEDATE, COLUMN_IMAGE_FILENAME, COLUMN_CAMPAIGN_URL, COLUMN_OFFER_EXPIRY_DAYS},
                            new String[]{Long.toString(System.currentTimeMillis()), fileName, campaignUrl, expiryDays}, COLUMN_OFFER_ID + "=?", new String[]{offerId});
                }

            } else {
                // No stored row: the file goes into the column matching the download type and the
                // other column starts as null.
                if (downloadType == DownloadType.VIDEO_DOWNLOAD) {
                    rowId = addOffer(context, offerId, expiryDays, campaignUrl, fileName, null);
                } else {
                    rowId = addOffer(context, offerId, expiryDays, campaignUrl, null, fileName);
                }
            }

        } catch (SQLException e) {

            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_OFFER_TABLE_UPDATE.getErrorDescription());
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }

        return rowId;

    }

    public static void addOrUpdateNotification(Context context,
                                                PokktNotification notiObject) throws PokktException {

        DataBase db = new DataBase(context);
        Cursor c = null;

        try {

            db.open();

            // The order must match columns 1 to 14 of row 2 in DataBase.tables, since both the
            // insert and the update below pair names with values by position.
            String[] values = new String[]{notiObject.getId(), notiObject.getAppId(), notiObject.getHeader(), notiObject.getBody(),
                    notiObject.getImageUrl(), notiObject.getImageLocalPath(), notiObject.getUUID(), notiObject.getTimeStamp(),
                    notiObject.getUpdatedTime(), notiObject.getRepeatBy(), notiObject.getFrequency(), notiObject.getDates(),
                    notiObject.getHour(), notiObject.getDays()};

            for (int i = 0; i < values.length; i++)
                Logger.i("add To Notification Table : values[" + i + "] : " + values[i] );


            c = db.query(TABLE_NOTIFICATION, INT_NOTIFICATION, DataBase.COLUMN_NOTIFICATION_ID + "=?", new String[]{notiObject.getId()}, null, null, null);

            if (c != null && c.getCount() > 0) {

                Logger.i("Updating Transaction Table All values for " + notiObject.getId());
                // All fourteen columns are overwritten, notification_id included with its own
                // value, so fields now null in notiObject clear what was stored.
                db.update(TABLE_NOTIFICATION, new String[]{DataBase.COLUMN_NOTIFICATION_ID, DataBase.COLUMN_APP_ID,
                        DataBase.COLUMN_HEADER, DataBase.COLUMN_BODY, DataBase.COLUMN_IMAGE_URL, DataBase.COLUMN_IMAGE_LOCAL_PATH,
                        DataBase.COLUMN_UUID, DataBase.COLUMN_TIMESTAMP, DataBase.COLUMN_UPDATE_TIME,
                        DataBase.COLUMN_REPEATBY, DataBase.COLUMN_FREQUENCY, DataBase.COLUMN_DATES, DataBase.COLUMN_HOUR, DataBase.COLUMN_DAYS},
                        values, DataBase.COLUMN_NOTIFICATION_ID + "=?", new String[]{notiObject.getId()});
            } else {
                db.insert(TABLE_NOTIFICATION, INT_NOTIFICATION, values);
            }

        } catch (SQLException e) {

            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());

        } catch (Exception e) {

            Logger.printStackTrace(e);
            throw new PokktException(ErrorCode.ERROR_NOTIFICATION_TABLE_INSERT.getErrorDescription());

        } finally {
            if (c != null) {
                c.close();
            }

            db.close();
        }
    }

    /**
     * Applies the campaign's expiry days to every stored offer, and only when the campaign's
     * network is named "TELLALIN". A missing campaign or network causes an exception that is logged
     * and swallowed.
     */
    public static void updateExpiryDay(Context context,
                                       AdConfig adConfig) {
        try {
            if ("TELLALIN".equalsIgnoreCase(TellalinState
                    .getAdCampaign(adConfig)
                    .getNetwork().getName())) {

                // The update passes a null where clause, so it applies to every offer row. A
                // failure there is logged by the inner catch, leaving the outer catch for errors
                // from the campaign lookup and name check.
                DataBase db = new DataBase(context);

                try {

                    db.open();
                    //update expiry days of all offers in database
                    db.update(DataBase.TABLE_OFFER,
                            new String[] { DataBase.COLUMN_OFFER_EXPIRY_DAYS },
                            new String[] { TellalinState.getAdCampaign(adConfig)
                                    .getExpiryDays() }, null, null);

                } catch (Exception e) {
                    Logger.printStackTrace("failed to update offer table", e);
                } finally {
                    db.close();
                }

            }
        } catch (Exception e) {
            Logger.printStackTrace("failed to update offer table", e);
        }
    }

    /**
     * Returns the offer ids joined by commas in use_date order. For ids a and b the loop builds
     * "a,b," and the last character is dropped, giving "a,b". An empty table gives an empty
     * builder; errors are logged and whatever was built so far is returned.
     */
    public static StringBuilder getOfferIds(Context context) {
        StringBuilder offer_ids = new StringBuilder();

        Cursor c = null;

        DataBase db = new DataBase(context);

        try {

            db.open();

            // use_date is stored as text, so this ordering compares strings; it follows numeric
            // order only while all stored millisecond values have the same number of digits.
            c = db.query(TABLE_OFFER, INT_OFFER, null, COLUMN_OFFER_USEDATE);

            if (c != null && c.getCount() > 0) {

                c.moveToFirst();

                do {

                    String offerID = c.getString(c.getColumnIndex(COLUMN_OFFER_ID));

                    offer_ids.append(offerID);

                    offer_ids.append(",");

                } while (c.moveToNext());

                offer_ids.deleteCharAt(offer_ids.length() - 1);

            }

        } catch (SQLException e) {
            Logger.printStackTrace(e);
            Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());

        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {

            if (c != null) {
                c.close();
            }

            db.close();

        }

        return offer_ids;
    }

    /**
     * Refreshes use_date on every offer whose campaign_url equals the trimmed form URL. SQLite's
     * default text comparison is case-sensitive, unlike the ignore-case URL check in
     * addOrUpdateOffer, so a row stored with different case is not touched. Errors, including a
     * null URL, are only logged.
     */
    public static void updateCampaignUseDate(Context context, final AdCampaign adCampaign) {

        DataBase dataBase = new DataBase(context);
        try {
            dataBase.open();

            dataBase.update(TABLE_OFFER,
                    new String[]{COLUMN_OFFER_USEDATE},
                    new String[]{Long.toString(System.currentTimeMillis())},
                    COLUMN_CAMPAIGN_URL + "=?", new String[]{adCampaign.getCampaignFormUrl().trim()});


        } catch (Exception e) {
            Logger.printStackTrace("failed to update offer table", e);
        } finally {
            dataBase.close();
        }
    }

    public static void updateLocalImagePath(Context context, PokktNotification notification, String localImagePath) {

        DataBase db = new DataBase(context);

        try {
            // The in-memory notification gets the new path before the database is opened, so it
            // holds that path even if the write below fails.
            notification.setImageLocalPath(localImagePath);
            db.open();
            db.update(TABLE_NOTIFICATION, new String[]{DataBase.COLUMN_IMAGE_LOCAL_PATH}, new String[]{localImagePath},
                    DataBase.COLUMN_NOTIFICATION_ID + "=?", new String[]{notification.getId()});

        } catch (SQLException e) {
            Logger.printStackTrace(e);
            Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());

        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            db.close();
        }
    }
}
