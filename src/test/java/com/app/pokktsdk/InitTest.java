/*
 * Checks SDK init from the launcher activity and directly through TellalinManager. Without Play
 * services the launcher's init still succeeds: it shows the Play services error dialog and
 * registers an access key with the server. An empty security key fails init, and a repeated init
 * reports success again. The last test checks device reads when permissions or network info are
 * missing.
 */
package com.app.pokktsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.ManifestData;
import com.app.pokktsdk.util.TellalinStorage;
import com.calrenor.thapster.android.MainActivity;
import com.calrenor.stubs.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher inits the SDK (Play services being absent, their error dialog shows); an empty key fails; a second init reports again. */
public class InitTest extends SdkTestBase {

	@Test
	public void launcherInitRegistersUserAndFetchesNetworks() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits up to 15000 ms for the launcher's log to show a successful init callback.
		assertTrue(Host.idleUntil(() -> Host.logged(MainActivity.TAG).contains("onTellalinInitialised(true)"), 15000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services"));
		assertTrue(Host.idleUntil(() -> server.last("NetworkList") != null, 10000));
		String key = TellalinStorage.getStore(activity).getAccessKey();
		// The key stored on the device is one the server issued, and the NetworkList request
		// carries it.
		assertTrue(server.accessKeys().contains(key));
		assertEquals(key, server.last("NetworkList").param("key"));
		assertNotNull(server.last("api/session"));
	}

	@Test
	public void emptySecurityKeyFailsAndSecondCallReportsAgain() {
		TellalinConfig config = config();
		config.setSecurityKey("");
		// An empty security key gives exactly one failure callback.
		init(config);
		assertEquals("[onTellalinInitialised(false)]", calls.list.toString());

		calls.list.clear();
		init(config());
		assertEquals("[onTellalinInitialised(true)]", calls.list.toString());
		calls.list.clear();
		// Initialising again after success produces one more success callback.
		TellalinManager.initTellalin(activity, config());
		await("onTellalinInitialised");
		assertEquals("[onTellalinInitialised(true)]", calls.list.toString());
	}

	@Test
	public void deviceReadsHoldWithoutPhonePermissionOrMobileNetworkAndForNumericMetaData() throws Exception {
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Without READ_PHONE_STATE, the IMSI read returns an empty string.
		assertEquals("", AndroidDeviceInfo.getIMSINumber(activity));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With no mobile network info, mobile internet is reported as off.
		assertFalse(AndroidDeviceInfo.isMobileInternet(activity));
		// Numeric manifest meta-data is read back as its digit string.
		assertEquals("12451000", ManifestData.getString(activity, "com.google.android.gms.version"));
	}
}
