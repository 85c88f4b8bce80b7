/*
 * Exercises DbManager on the offer, transaction and notification tables, reading every result back
 * directly through DataBase. rows returns each row without its sr_no column, in insertion order,
 * so assertions index columns by position. setUseDate writes use dates directly, which lets the
 * test fix the order of getOfferIds. Real files in the cache directory show when an offer update
 * or delete removes media. TellalinState ties an AdConfig to the campaign whose expiry and
 * deletion are tested.
 */
package com.app.pokktsdk;

import android.database.Cursor;

import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.PokktNotification;
import com.app.pokktsdk.model.Store;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** util.DbManager and util.DataBase: the offer, transaction and notification tables as the SDK uses them. */
public class DbManagerTest extends SdkTestBase {

	private static final String URL1 = "https://api.videoads.example/media/video1.mp4";
	private static final String URL2 = "https://api.videoads.example/media/video2.mp4";

	/** The rows of a table (all columns but sr_no), ordered by sr_no. */
	private List<List<String>> rows(String table, int number, String where) {
		// The DataBase is closed in finally, so a failing cursor read does not leave it open for
		// the next query.
		DataBase db = new DataBase(activity).open();
		List<List<String>> rows = new ArrayList<>();
		try (Cursor c = db.query(table, number, where, "sr_no")) {
			while (c.moveToNext()) {
				List<String> row = new ArrayList<>();
				// The loop starts at index 1 to skip sr_no, so index 0 of each returned row is the
				// table's first data column.
				for (int i = 1; i < c.getColumnCount(); i++) {
					row.add(c.getString(i));
				}
				rows.add(row);
			}
		} finally {
			db.close();
		}
		return rows;
	}

	private void setUseDate(String offerId, String useDate) throws Exception {
		DataBase db = new DataBase(activity).open();
		// Overwrites use_date for one offer, with a chosen millisecond value.
		db.update(DataBase.TABLE_OFFER, new String[]{DataBase.COLUMN_OFFER_USEDATE}, new String[]{useDate}, "offer_id=?", new String[]{offerId});
		db.close();
	}

	private File file(String name) throws Exception {
		File f = new File(activity.getCacheDir(), name);
		// createNewFile must succeed, so each file is new; later exists() checks then show only
		// the SDK's deletions.
		assertTrue(f.createNewFile());
		return f;
	}

	private static AdCampaign campaign(String network, String offerId, String expiryDays) {
		AdCampaign campaign = new AdCampaign();
		campaign.setNetwork(new Network(network, "", "S2S", "1", ""));
		campaign.setOfferId(offerId);
		campaign.setExpiryDays(expiryDays);
		// The URL is padded with spaces; the use-date update still finds offer 5001's row, stored
		// with the bare URL2.
		campaign.setCampaignFormUrl(" " + URL2 + " ");
		return campaign;
	}

	@Test
	public void offersAreAddedUpdatedByDownloadReplacedAndDeleted() throws Exception {
		assertEquals("", DbManager.getOfferIds(activity).toString());
		File video = file("v1.mp4");
		File image = file("b1.png");
		long before = System.currentTimeMillis();
		// A new offer returns 1. Its row holds offer_id, a use date set at insert time (so at
		// least before), the expiry, URL, video path and two empty columns.
		assertEquals(1, DbManager.addOrUpdateOffer(activity, "5001", "3", URL1, video.getPath(), DownloadType.VIDEO_DOWNLOAD));
		List<String> row = rows("tbl_offer", 1, null).get(0);
		assertEquals("5001", row.get(0));
		assertTrue(Long.parseLong(row.get(1)) >= before);
		assertEquals(Arrays.asList("3", URL1, video.getPath(), null, null), row.subList(2, 7));

		// the banner of the same campaign keeps the video
		DbManager.addOrUpdateOffer(activity, "5001", "4", URL1, image.getPath(), DownloadType.IMAGE_DOWNLOAD);
		assertEquals(Arrays.asList("4", URL1, video.getPath(), image.getPath()), rows("tbl_offer", 1, null).get(0).subList(2, 6));
		assertTrue(video.exists() && image.exists());

		// a new campaign URL for the offer removes the old files
		File video2 = file("v2.mp4");
		// A different URL for offer 5001 deletes both old files and rewrites the single row with
		// URL2 and the new video path.
		DbManager.addOrUpdateOffer(activity, "5001", "3", URL2, video2.getPath(), DownloadType.VIDEO_DOWNLOAD);
		assertFalse(video.exists() || image.exists());
		assertEquals(Arrays.asList(URL2, video2.getPath()), rows("tbl_offer", 1, null).get(0).subList(3, 5));
		assertEquals(1, rows("tbl_offer", 1, null).size());

		// ids by use date; using a campaign refreshes the date of its URL
		DbManager.addOrUpdateOffer(activity, "5002", "3", URL1, "", DownloadType.VIDEO_DOWNLOAD);
		DbManager.addOrUpdateOffer(activity, "5003", "3", URL1, "", DownloadType.VIDEO_DOWNLOAD);
		setUseDate("5001", "1100000000000");
		setUseDate("5002", "1300000000000");
		setUseDate("5003", "1200000000000");
		// getOfferIds orders ascending by use date: 1100000000000 < 1200000000000 < 1300000000000
		// gives 5001, 5003, 5002.
		assertEquals("5001,5003,5002", DbManager.getOfferIds(activity).toString());
		// The campaign's use date becomes the current time, so 5001 moves to the end as the most
		// recent.
		DbManager.updateCampaignUseDate(activity, campaign("TELLALIN", "5001", "3"));
		assertEquals("5003,5002,5001", DbManager.getOfferIds(activity).toString());

		// the expiry of a TELLALIN campaign applies to every offer, another network's does not
		AdConfig adConfig = new AdConfig("level", true);
		// An AdColony campaign's expiry of 9 is not written. The TELLALIN campaign's 7 is written
		// to every offer row, and a config with no campaign changes nothing.
		TellalinState.setAdCampaign(adConfig, campaign("AdColony", "5001", "9"));
		DbManager.updateExpiryDay(activity, adConfig);
		TellalinState.setAdCampaign(adConfig, campaign("TELLALIN", "5001", "7"));
		DbManager.updateExpiryDay(activity, adConfig);
		DbManager.updateExpiryDay(activity, new AdConfig("none", false));
		for (List<String> offer : rows("tbl_offer", 1, null)) {
			assertEquals("7", offer.get(2));
		}

		// deleting the held offer removes its files and row and forgets the campaign
		TellalinUtils.deleteVideoOffer(activity, "5001", adConfig);
		assertFalse(video2.exists());
		assertNull(TellalinState.getAdCampaign(adConfig));
		assertEquals("5003,5002", DbManager.getOfferIds(activity).toString());
	}

	@Test
	public void transactionsAreAddedOnceByTypeThenMarkedAndDeleted() throws Exception {
		Store store = TellalinStorage.getStore(activity);
		store.setTransactionId("300758");
		store.setPoints("50");
		store.setPackageInstall("com.example.galaxyquest");
		store.setAppInstall(true);
		// Adding the same transaction id twice leaves one row, so five add calls give three rows.
		DbManager.add(activity, store, "0");
		DbManager.add(activity, store, "0");
		store.setTransactionId("300759");
		store.setPoints("20");
		store.setPackageInstall("");
		store.setAppInstall(false);
		store.setWebdirect(true);
		DbManager.add(activity, store, "0");
		store.setTransactionId("it's");
		store.setWebdirect(false);
		DbManager.add(activity, store, "0");
		DbManager.add(activity, store, "0");
		// The third column reflects the flags: app install gives 0, webdirect 1, neither 2. Points
		// carry over from the Store, and the id with an apostrophe is stored as given.
		assertEquals("[[300758, 50, 0, , com.example.galaxyquest, 0], [300759, 20, 1, , , 0], [it's, 20, 2, , , 0]]",
				rows("tbl_transaction", 0, null).toString());

		// the install receiver marks the row of its package once
		DataBase db = new DataBase(activity);
		// updateStatus is true only when a row changes; the second call on an already-marked row
		// and a call on an unknown package both return false.
		assertTrue(db.updateStatus(db, "tbl_transaction", 0, "package_name='com.example.galaxyquest'", "1", activity));
		assertFalse(db.updateStatus(db, "tbl_transaction", 0, "package_name='com.example.galaxyquest'", "1", activity));
		assertFalse(db.updateStatus(db, "tbl_transaction", 0, "package_name='com.example.none'", "1", activity));
		assertEquals("[300759:0, it's:0]", states(rows("tbl_transaction", 0, "status='0'")));

		// the check marks refused rows -1 and deletes confirmed ones
		db.open();
		db.update("tbl_transaction", new String[]{"status"}, new String[]{"-1"}, "t_id=? ", new String[]{"300759"});
		// delete reports true when the row existed.
		assertTrue(db.delete("tbl_transaction", "t_id=? ", new String[]{"it's"}));
		db.close();
		assertEquals("[300758:1, 300759:-1]", states(rows("tbl_transaction", 0, null)));
	}

	/** t_id:status of each row. */
	private static String states(List<List<String>> rows) {
		List<String> states = new ArrayList<>();
		for (List<String> row : rows) {
			// Index 0 is t_id and index 5 is status in rows as returned by rows.
			states.add(row.get(0) + ":" + row.get(5));
		}
		return states.toString();
	}

	@Test
	public void notificationsAreStoredInColumnOrderUpdatedByIdAndDeleted() throws Exception {
		// each field holds its column's name, so a shifted column shows
		List<String> columns = Arrays.asList(DataBase.tables[DataBase.INT_NOTIFICATION]).subList(1, 15);
		PokktNotification n = new PokktNotification();
		n.setId("101");
		n.setAppId("app_id");
		n.setHeader("header");
		n.setBody("body");
		n.setImageUrl("image_url");
		n.setImageLocalPath("image_local_path");
		n.setUUID("uuid");
		n.setTimeStamp("timestamp");
		n.setUpdatedTime("update_time");
		n.setRepeatBy("repeat_by");
		n.setFrequency("frequency");
		n.setDates("dates");
		n.setHour("hour");
		n.setDays("days");
		// The first add stores each field in the column of the same name; only the id column
		// differs, holding "101".
		DbManager.addOrUpdateNotification(activity, n);
		List<String> expected = new ArrayList<>(columns);
		expected.set(0, "101");
		assertEquals(expected, rows("tbl_notification", 2, null).get(0));

		n.setHeader("Daily bonus");
		// Adding again with id 101 updates that row's header in place; id 102 then adds a second
		// row.
		DbManager.addOrUpdateNotification(activity, n);
		n.setId("102");
		DbManager.addOrUpdateNotification(activity, n);
		// Only row 102's local image path changes, and the notification object receives the new
		// path too.
		DbManager.updateLocalImagePath(activity, n, "/files/notify1.png");
		List<List<String>> rows = rows("tbl_notification", 2, null);
		assertEquals(2, rows.size());
		assertEquals("Daily bonus", rows.get(0).get(2));
		assertEquals(Arrays.asList("image_local_path", "/files/notify1.png"), Arrays.asList(rows.get(0).get(5), rows.get(1).get(5)));
		assertEquals("/files/notify1.png", n.getImageLocalPath());

		DataBase db = new DataBase(activity).open();
		// Deleting notification 101 leaves only 102.
		db.delete("tbl_notification", "notification_id=?", new String[]{"101"});
		db.close();
		assertEquals("102", rows("tbl_notification", 2, null).get(0).get(0));
		assertEquals(1, rows("tbl_notification", 2, null).size());
	}
}
