/*
 * Checks the debug log file and its export. With debug on, SDK messages go to the log file, and
 * exportLog opens a folder picker that starts at the external storage root. Choosing a folder
 * opens a new dialog titled with that folder, and its positive button copies the log there as
 * pokktlogs.txt. With debug off nothing is logged, and without mounted storage exportLog shows no
 * dialog and writes no file.
 */
package com.app.pokktsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.calrenor.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With debug on the SDK logs to its file; exportLog lets the user pick a folder and copies the log there. */
public class LogExportTest extends SdkTestBase {

	@Test
	public void debugLogWrittenAndCopiedToThePickedFolder() throws Exception {
		// Storage is mounted only in this test; the second test leaves it unmounted and expects no
		// export.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		assertTrue(new File(root, "exports").mkdirs());
		TellalinManager.setDebug(activity, true);
		// getRewardedAdVc before init logs a failure line that starts with the app's package name.
		TellalinManager.getRewardedAdVc(null);
		String log = Host.sdkLog();
		assertTrue(log, log.contains(activity.getPackageName() + " Getting Rewarded Ad Vc failed: Init Failed"));

		TellalinManager.exportLog(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(root.getAbsolutePath(), shadowOf(dialog).getTitle().toString());
		List<CharSequence> folders = Arrays.asList(shadowOf(dialog).getItems());
		// The first entry, "..", leads to the parent folder; folder names follow.
		assertEquals("..", folders.get(0).toString());
		shadowOf(dialog).clickOnItem(folders.indexOf("exports"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(new File(root, "exports").getAbsolutePath(), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled after the click so the copy finishes before the file is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(log, new String(Files.readAllBytes(new File(root, "exports/pokktlogs.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void nothingLoggedWithDebugOffAndNoExportWithoutStorage() throws Exception {
		TellalinManager.setDebug(activity, false);
		TellalinManager.getRewardedAdVc(null);
		assertEquals("", Host.sdkLog());
		TellalinManager.setDebug(activity, true);
		TellalinManager.exportLog(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "pokktlogs.txt").exists());
	}
}
