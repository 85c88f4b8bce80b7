/*
 * Drives the SDK through its public calls against a stub server and checks the callbacks, the
 * server requests, the offer table and the video folders. Helpers plant cached offers the way the
 * SDK stores them, and wait for the SDK's parallel tasks. The tests cover caching a video, failed
 * caching, availability and vc before and after caching, removal of expired offers at init and
 * after an ad list, the offerwall-only refusals, and the toast.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.calrenor.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Caching an ad, its availability, expired offers, the offerwall-only integration and the toast. */
public class AdJobsTest extends SdkTestBase {

	/**
	 * Offer 5001 is planted with this URL, so its file name, built from the URL's hash, matches
	 * what caching this campaign would give.
	 */
	static final String VIDEO_URL = "https://api.videoads.example/media/video1.mp4";
	/**
	 * One day in milliseconds, 86,400,000; 10 * DAY is 864,000,000.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/** A cached offer as the SDK leaves it: its video in the video folder and its row in tbl_offer. */
	static File offer(Context context, String offerId, String url, long useDate, String expiryDays) throws Exception {
		// createFolder is true so that the write below has a folder; the name is "TELLALIN_", the
		// URL's hex hash, "_" and the last path segment, e.g. "…_a.mp4".
		File video = new File(FileUtils.getFileName(context, url, FileUtils.getVideoFolderName("thapster-android"), true, "TELLALIN"));
		// One byte is enough for the file to exist.
		Files.write(video.toPath(), new byte[]{1});
		DataBase db = new DataBase(context).open();
		// Values follow the column order of DataBase.INT_OFFER: id, use date in ms, expiry days,
		// URL and video path.
		db.insert(DataBase.TABLE_OFFER, DataBase.INT_OFFER,
				new String[]{offerId, Long.toString(useDate), expiryDays, url, video.getPath()});
		db.close();
		return video;
	}

	/** Whether the SDK's parallel tasks (e.g. init's RemoveExpiredOffersTask) are all done. */
	static boolean tasksDone() {
		// AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so the cast holds; the pool
		// counts as done only with no active thread and an empty queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	static String offerIds(Context context) {
		// Compared below with a bare id such as "4002", so the check depends on the text form of
		// getOfferIds.
		return DbManager.getOfferIds(context).toString();
	}

	@Test
	public void cacheAdDownloadsVideoAndStoresOffer() throws Exception {
		init(config());
		AdConfig level1 = new AdConfig("Level1", true);
		TellalinManager.cacheAd(activity, level1);
		await("onAdCachingCompleted");
		// Index 0 holds the init callback, as the full list in offerwallOnlyRefusesVideoCalls
		// shows.
		assertEquals("onAdCachingCompleted(Level1,10.0)", calls.list.get(1));
		// The ad list request carries the screen name and preroll "1".
		assertEquals("1", server.last("NetworkServlet").param("preroll"));
		assertEquals("Level1", server.last("NetworkServlet").param("screen"));
		DataBase db = new DataBase(activity).open();
		Cursor c = db.query(DataBase.TABLE_OFFER, DataBase.INT_OFFER, "offer_id='5001'", null);
		assertTrue(c.moveToFirst());
		File video = new File(c.getString(c.getColumnIndex(DataBase.COLUMN_VIDEO_FILENAME)));
		c.close();
		db.close();
		// The finished video sits directly in the video folder, not in videos_part.
		assertEquals(FileUtils.getFilePath(activity, FileUtils.getVideoFolderName("thapster-android")), video.getParent());
		// Byte-for-byte equal to the stub server's media file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/video1.mp4")), Files.readAllBytes(video.toPath()));

		// no campaign
		server.serveCampaigns();
		TellalinManager.cacheAd(activity, new AdConfig("Level2", true));
		// Matched by prefix, because the error message follows the screen name.
		await("onAdCachingFailed(Level2");
		// a download that fails leaves no video (the server's invalid offer list removed 5001's)
		campaign("survey").put("campaign_form_url", "https://api.videoads.example/media/missing.mp4");
		server.serveCampaigns("survey");
		TellalinManager.cacheAd(activity, new AdConfig("Level3", true));
		await("onAdCachingFailed(Level3");
		// Neither a finished nor a partial file is left behind.
		assertEquals("[]", FileUtils.getAllFiles(activity, FileUtils.getVideoFolderName("thapster-android")).toString());
		assertEquals("[]", FileUtils.getAllFiles(activity, FileUtils.getVideoPartFolderName("thapster-android")).toString());
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> campaign(String name) {
		// The server's data is untyped nested maps, hence the unchecked casts.
		return (Map<String, Object>) ((Map<String, Object>) server.data("campaigns")).get(name);
	}

	@Test
	public void availabilityAndVcFollowTheCachedCampaign() {
		AdConfig level1 = new AdConfig("Level1", true);
		TellalinManager.setAdDelegate(calls);
		// The third argument is a delta of 0, so vc must be exactly 0.
		assertEquals(0, TellalinManager.getRewardedAdVc(level1), 0);
		TellalinManager.checkAdAvailability(activity, level1);
		// Before init, the availability check answers only with onTellalinInitialised(false).
		assertEquals("[onTellalinInitialised(false)]", calls.list.toString());
		calls.list.clear();

		init(config());
		assertEquals(0, TellalinManager.getRewardedAdVc(level1), 0);
		server.serveCampaigns();
		TellalinManager.checkAdAvailability(activity, level1);
		await("onAdAvailabilityStatus");
		assertEquals("onAdAvailabilityStatus(Level1,false)", calls.list.get(1));

		server.serveCampaigns("video");
		TellalinManager.cacheAd(activity, level1);
		await("onAdCachingCompleted");
		// Caching the "video" campaign sets the rewarded vc to 10.
		assertEquals(10, TellalinManager.getRewardedAdVc(level1), 0);
		int adLists = server.requests("NetworkServlet").size();
		TellalinManager.checkAdAvailability(activity, level1);
		// No await is needed: the status is already the last call, and the unchanged request count
		// shows that the cached campaign answered without a new ad list.
		assertEquals("onAdAvailabilityStatus(Level1,true)", calls.list.get(calls.list.size() - 1));
		assertEquals(adLists, server.requests("NetworkServlet").size());
	}

	@Test
	public void initRemovesExpiredOffers() throws Exception {
		long now = System.currentTimeMillis();
		// Used 10 days ago with 3 expiry days, so it has expired; 4002, used 1 day ago, has not.
		File expired = offer(activity, "4001", "https://api.videoads.example/media/a.mp4", now - 10 * DAY, "3");
		File fresh = offer(activity, "4002", "https://api.videoads.example/media/b.mp4", now - DAY, "3");
		init(config());
		// Waits up to 10000 ms for init's removal to leave only 4002 in the table.
		assertTrue(Host.idleUntil(() -> "4002".equals(offerIds(activity)), 10000));
		assertFalse(expired.exists());
		assertTrue(fresh.exists());
	}

	@Test
	public void adListRemovesExpiredOffersButKeepsTheCurrentCampaign() throws Exception {
		init(config());
		// Init's own removal pass must finish first, or it could delete the offers planted next
		// before the ad list runs.
		assertTrue(Host.idleUntil(AdJobsTest::tasksDone, 10000));
		long old = System.currentTimeMillis() - 10 * DAY;
		// Expired by date, yet 5001 is the campaign being cached, so it must survive; 5002 must
		// not.
		File current = offer(activity, "5001", VIDEO_URL, old, "3");
		offer(activity, "5002", "https://api.videoads.example/media/survey.mp4", old, "3");
		// both served, so the server marks neither invalid
		server.serveCampaigns("video", "survey");
		TellalinManager.cacheAd(activity, new AdConfig("Level1", true));
		await("onAdCachingCompleted");
		assertTrue(Host.idleUntil(() -> "5001".equals(offerIds(activity)), 10000));
		assertTrue(current.exists());
	}

	@Test
	public void offerwallOnlyRefusesVideoCalls() {
		init(config());
		TellalinConfig config = config();
		config.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_OFFERWALL_ONLY);
		TellalinManager.updateTellalinConfig(config);
		AdConfig level1 = new AdConfig("Level1", true);
		TellalinManager.checkAdAvailability(activity, level1);
		TellalinManager.showAd(activity, level1);
		TellalinManager.cacheAd(activity, level1);
		// Idles 300 ms so that posted callbacks arrive, since there is no single one to await.
		Host.idleFor(300);
		assertEquals("[onTellalinInitialised(true), onAdAvailabilityStatus(Level1,false), onAdClosed(Level1,false), "
				+ "onAdCachingFailed(Level1,Invalid Integration)]", calls.list.toString());
		// Each refusal happens locally, with no ad list request.
		assertTrue(server.requests("NetworkServlet").isEmpty());
	}

	@Test
	public void showToastShowsTheText() {
		new TellalinManager().showToast(activity, "You earned 10 coins");
		// Idles 100 ms so that the toast is posted before it is read.
		Host.idleFor(100);
		assertEquals("You earned 10 coins", ShadowToast.getTextOfLatestToast());
	}
}
