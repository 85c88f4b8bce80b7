/*
 * The app's start under Robolectric (not one of the tests): with the stand-in server for the SDK's
 * servers and the device set up by Host, it launches MainActivity, waits until the SDK reports init,
 * and prints the SDK's log, the app's callbacks and the requests the stand-in received.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.calrenor.stubs;

import com.calrenor.thapster.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws IOException {
		StubServer server = Host.deviceUp();
		Robolectric.buildActivity(MainActivity.class).setup();
		boolean reported = Host.idleUntil(() -> String.join("\n", Host.logged(MainActivity.TAG))
				.contains("onTellalinInitialised"), 20000);
		// Requests that init started after its report (session, notification pull) get a moment.
		Host.idleFor(1000);

		System.out.println("==== SDK log ====");
		System.out.println(Host.sdkLog().trim());
		System.out.println("==== MainActivity callbacks ====");
		for (String message : Host.logged(MainActivity.TAG)) {
			System.out.println("  " + message);
		}
		System.out.println("==== Stand-in server ====");
		server.print(System.out);
		server.stop();
		assertTrue("the SDK did not report init within 20 s", reported);
	}
}
