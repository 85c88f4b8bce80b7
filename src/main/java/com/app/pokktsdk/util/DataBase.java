/*
 * Wraps one SQLite file holding three tables: transactions, cached offers and notifications.
 * Callers call open() to get a writable connection, then name each table and pass a number that
 * indexes the tables array. That row supplies the column list for queries and the column order for
 * positional inserts, and close() releases the helper. The constants 0, 1 and 2 must stay in step
 * with the rows of tables and with the CREATE statements, since insert and the sr_no lookups rely
 * on that order.
 */
package com.app.pokktsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase {

	public static final String TABLE_TRANSACTION = "tbl_transaction";

	private static final String DATABASE_NAME = "tellalin_sdk";

	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops and recreates
	 * every table, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 3;

	public static final String COLUMN_OFFER_EXPIRY_DAYS = "expiry_days";
	public static final String COLUMN_OFFER_USEDATE = "use_date";
	public static final String COLUMN_OFFER_ID = "offer_id";
	public static final String COLUMN_EVENT_URI = "event_uri";

	public static final String COLUMN_CAMPAIGN_URL = "url";

	public static final String TABLE_OFFER = "tbl_offer";

	/**
	 * Column order here matches row 1 of tables; event_uri comes last and defaults to null, so
	 * inserts that pass six values leave it unset.
	 */
	private static final String TABLE_OFFER_CREATE = "create table " + TABLE_OFFER + " (" + "sr_no integer primary key autoincrement, " + "" + COLUMN_OFFER_ID + " text, " + COLUMN_OFFER_USEDATE + " text, " + COLUMN_OFFER_EXPIRY_DAYS  + " text, " + COLUMN_CAMPAIGN_URL + " text," + "video_file_name text, " + "image_file_name text, " + COLUMN_EVENT_URI + " text default null);";

	private static final String TABLE_TRANSACTION_CREATE = "create table " + TABLE_TRANSACTION + " (" + "sr_no integer primary key autoincrement,t_id text,coins text,type text,app_install_type text,package_name text,status text);";

	public static final String COLUMN_VIDEO_FILENAME = "video_file_name";
	public static final String COLUMN_IMAGE_FILENAME = "image_file_name";

	public static final int INT_TRANSACTION = 0;

	public static final int INT_OFFER = 1;

	public static final String COLUMN_NOTIFICATION_ID = "notification_id";
	public static final String COLUMN_APP_ID = "app_id";
	public static final String COLUMN_HEADER = "header";
	public static final String COLUMN_BODY = "body";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_IMAGE_LOCAL_PATH = "image_local_path";
	public static final String COLUMN_UUID = "uuid";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_REPEATBY = "repeat_by";
	public static final String COLUMN_FREQUENCY = "frequency";
	public static final String COLUMN_DATES = "dates";
	public static final String COLUMN_HOUR = "hour";
	public static final String COLUMN_DAYS = "days";

	/**
	 * Each row lists a table's columns with sr_no first. insert writes values[i] to column i+1,
	 * deleteRow and queryRow match on column 0, and updateStatus reads columns 1 and 6 by
	 * position, so reordering a row changes which column those methods touch.
	 */
	public static String[][] tables = { { "sr_no", "t_id", "coins", "type", "app_install_type", "package_name", "status" }, // table
			// 0(tbl_transaction)
			{ "sr_no", COLUMN_OFFER_ID, COLUMN_OFFER_USEDATE, COLUMN_OFFER_EXPIRY_DAYS, COLUMN_CAMPAIGN_URL, COLUMN_VIDEO_FILENAME, COLUMN_IMAGE_FILENAME, COLUMN_EVENT_URI }, // table 1(offer)
			{ "sr_no", COLUMN_NOTIFICATION_ID, COLUMN_APP_ID, COLUMN_HEADER, COLUMN_BODY, COLUMN_IMAGE_URL, COLUMN_IMAGE_LOCAL_PATH, COLUMN_UUID, COLUMN_TIMESTAMP, COLUMN_UPDATE_TIME, COLUMN_REPEATBY, COLUMN_FREQUENCY, COLUMN_DATES, COLUMN_HOUR, COLUMN_DAYS},//table 2(notification)
			{ "_i" } // table 3
	};

	public static final String TABLE_NOTIFICATION = "tbl_notification";
	public static final int INT_NOTIFICATION=2;

	private static final String TABLE_NOTIFICATION_CREATE = "create table " + TABLE_NOTIFICATION + " ("
			+ "sr_no integer primary key autoincrement, "
			+ COLUMN_NOTIFICATION_ID + " text, "
			+ COLUMN_APP_ID + " text, "
			+ COLUMN_HEADER + " text, "
			+ COLUMN_BODY + " text,"
			+ COLUMN_IMAGE_URL +" text, "
			+ COLUMN_IMAGE_LOCAL_PATH +" text, "
			+ COLUMN_UUID +" text, "
			+ COLUMN_TIMESTAMP +" text, "
			+ COLUMN_UPDATE_TIME +" text, "
			+ COLUMN_REPEATBY +" text, "
			+ COLUMN_FREQUENCY +" text, "
			+ COLUMN_DATES +" text, "
			+ COLUMN_HOUR +" text, "
			+ COLUMN_DAYS +" text);";

	private DatabaseHelper dbHelper;

	private SQLiteDatabase sqLiteDb;

	private Context context = null;

	/**
	 * The SQLiteOpenHelper runs these callbacks from getWritableDatabase inside open(), creating
	 * the tables on first use and rebuilding them on a version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_TRANSACTION_CREATE);
			db.execSQL(TABLE_OFFER_CREATE);
			db.execSQL(TABLE_NOTIFICATION_CREATE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// No migration is attempted: whatever the old and new versions, all three tables are
			// dropped and rebuilt empty.
			Logger.e("DataBase : Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACTION);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);

			db.execSQL(TABLE_TRANSACTION_CREATE);
			db.execSQL(TABLE_OFFER_CREATE);
			db.execSQL(TABLE_NOTIFICATION_CREATE);

		}
	}

	public DataBase(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds a new helper and replaces the previous one without closing it.
	 * getWritableDatabase may create or upgrade the file, and throws SQLException if it cannot be
	 * opened.
	 */
	public synchronized DataBase open() throws SQLException {

		dbHelper = new DatabaseHelper(context);

		sqLiteDb = dbHelper.getWritableDatabase();

		return this;
	}

	/**
	 * Only table numbers 0 and 1 are handled; any other number, INT_NOTIFICATION included, deletes
	 * nothing. The null where clause removes every row.
	 */
	public void cleanTable(int table) {

		switch (table) {

			case INT_TRANSACTION:
				sqLiteDb.delete(TABLE_TRANSACTION, null, null);
				break;

			case INT_OFFER:
				sqLiteDb.delete(TABLE_OFFER, null, null);
				break;

		}
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The table name and table number are separate arguments and must describe the same table. For
	 * tbl_transaction, values {t_id, coins, type, install type, package, status} fill columns 1 to
	 * 6. More values than the table has columns after sr_no throw ArrayIndexOutOfBoundsException.
	 * Returns the new row id, or -1 if SQLite rejects the insert.
	 */
	public synchronized long insert(String DATABASE_TABLE, int table, String[] values) {


		ContentValues initialValues = new ContentValues();

		for(int i=0;i<values.length;i++){

			initialValues.put(tables[table][i+1], values[i]);
		}


		return sqLiteDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Matches on column 0, sr_no, and returns true when at least one row was deleted.
	 */
	public boolean deleteRow(String DATABASE_TABLE, int tableNumber, long rowId) {
		return sqLiteDb.delete(DATABASE_TABLE, tables[tableNumber][0] + "=" + rowId, null) > 0;
	}

	/**
	 * Any failure is swallowed and null is returned, so callers test for null before using the
	 * cursor.
	 */
	public synchronized Cursor query(String DATABASE_TABLE, int tableNumber, String where,String orderby) {

		Cursor mCursor=null;
		try {

			mCursor = sqLiteDb.query(DATABASE_TABLE, tables[tableNumber], where, null, null, null, orderby);

		} catch (Exception e) {
		}

		return mCursor;
	}

	/**
	 * Like query, but selects the row whose sr_no equals rowId; errors also yield null.
	 */
	public synchronized Cursor queryRow(String DATABASE_TABLE, int tableNumber, long rowId) throws SQLException {

		Cursor mCursor = null;
		try {
			mCursor = sqLiteDb.query(DATABASE_TABLE, tables[tableNumber], tables[tableNumber][0] + "=" + rowId, null, null, null, null);
		} catch (Exception e) {
		}

		return mCursor;
	}

	/**
	 * Opens d, reads the column at index col of the first matching row, then closes the cursor and
	 * d. The result stays "0" when nothing matches or any step fails, since the exception is only
	 * logged. For example, with tNumber 0 and col 6 it returns the status of the first matching
	 * transaction.
	 */
	public String getRecord(DataBase d, String DATABASE_TABLE, int tNumber, String where, Context cntx, int col) throws SQLException {

		String returnValue = "0";

		try {

			d.open();
			Cursor c = d.query(DATABASE_TABLE, tNumber, where,null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();

				returnValue = c.getString(c.getColumnIndex(tables[tNumber][col]));

			}

			if(c!=null)
				c.close();

			if (d != null)
				d.close();

		} catch (Exception e) {
			Logger.printStackTrace(e);

		}

		return returnValue;

	}

	/**
	 * Reads columns 1 and 6 of the first match, which for table 0 are t_id and status. It writes
	 * value only when value differs from the stored status, comparing nulls without error, and the
	 * update targets every row with that t_id, escaped as a literal. Returns true only when a
	 * write changed rows; an equal status, no match or an error all give false.
	 */
	public boolean updateStatus(DataBase d, String table, int tNumber, String where, String value, Context cntx) throws SQLException {

		boolean operationStatus = false;

		try {
			d.open();

			Cursor c = d.query(table, tNumber, where,null);

			Logger.e("updateStatus() : where :: " + where);

			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				String t_id = c.getString(c.getColumnIndex(tables[tNumber][1]));

				String db_status = c.getString(c.getColumnIndex(tables[tNumber][6]));

				Logger.e("updateStatus() : db_status :: " + db_status);

				if (db_status == null ? value != null : !db_status.equals(value)) {
					ContentValues cv = new ContentValues();

					cv.put(tables[tNumber][6], value);

					Logger.e("updateStatus() : status :: " + tables[tNumber][6] + "=" + value);

					where = "t_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(t_id));

					Logger.e("updateStatus() : where :: " + where);

					if (sqLiteDb.update(table, cv, where, null) > 0)
						operationStatus = true;
					else
						operationStatus = false;

				}

				Logger.e("updateStatus() : operationStatus:: " + operationStatus);

			}
			if(c!=null)
				c.close();

			if (d != null)
				d.close();

		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return operationStatus;
	}

	/**
	 * Unlike the four-argument query, this binds selectionArgs to ? placeholders and lets
	 * SQLException reach the caller.
	 */
	public synchronized Cursor query(String DATABASE_TABLE, int tableNumber, String selection, String[] selectionArgs, String groupby, String having, String sortOrder) throws SQLException {

		return sqLiteDb.query(DATABASE_TABLE, tables[tableNumber], selection, selectionArgs, groupby, having, sortOrder);
	}

	public synchronized boolean delete(String str_table, String whereClause, String[] whereArgs) {
		return sqLiteDb.delete(str_table, whereClause, whereArgs) > 0;

	}

	/**
	 * Pairs columns[i] with values[i]; a length mismatch throws before anything is written. A null
	 * value stores SQL NULL and a null where clause updates every row. Returns the number of rows
	 * changed.
	 */
	public int update(String str_table, String[] columns, String[] values, String whereClause, String[] whereArgs) throws Exception {

		int row = 0;

		ContentValues initialValues = new ContentValues();

		if (columns.length == values.length) {
			for (int i = 0; i < values.length; i++) {

				initialValues.put(columns[i], values[i]);

			}
		} else {

			throw new Exception("columns array length not equal to value array length");

		}

		row = sqLiteDb.update(str_table, initialValues, whereClause, whereArgs);

		return row;
	}

}
