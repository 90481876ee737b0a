/*
 * Launches SkeletonLauncher, lets GcmUtils register and send the push token, and checks three
 * things. The token must reach the game's listener, be stored, and be sent to the push server
 * until the server accepts it. The listener's view is read from ShadowLog. The server is
 * controlled and read through ServerStandIn's admin calls under ADMIN: reset, refuse and tokens.
 * Threads whose names start with "Gcm" are joined before each check, so their results are visible.
 */
package com.rentevo.circle.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Remote push registration as CircleManager.initializePush runs it at game start. */
@RunWith(RobolectricTestRunner.class)
public class GcmUtilsTest {

	private static final String ADMIN = "https://push-api.example/push/admin/";
	private static final String TOKEN = "stub-token-000000000000";

	private Application app;

	@Before
	public void setUp() throws Exception {
		ServerStandIn.start();
		// Leftover threads from an earlier test are joined before the reset, so they cannot post
		// to the server afterwards.
		joinGcmThreads();
		ServerStandIn.post(ADMIN + "reset", "");
		ShadowLog.clear();
		app = RuntimeEnvironment.getApplication();
	}

	/** The ids that reached the game activity as its GcmListener (message 60). */
	private static List<String> registered() {
		// Collects the text after "onCircleGcmRegistered " from each NexusGLActivity log line.
		List<String> ids = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NexusGLActivity"))
			if (item.msg.startsWith("onCircleGcmRegistered "))
				ids.add(item.msg.substring("onCircleGcmRegistered ".length()));
		return ids;
	}

	/** Waits for the registration / send threads GcmUtils started. */
	private static void joinGcmThreads() throws InterruptedException {
		// Each thread is waited for at most 10 seconds. Threads with other names are not waited
		// for.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Gcm"))
				t.join(10000);
	}

	@Test
	public void tokenReachesPushServerAndListenerAndIsSentOnlyUntilRegistered() throws Exception {
		// The server refuses the first send, so the token is stored without being registered.
		ServerStandIn.post(ADMIN + "refuse", "on=true");
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		// Polls up to 100 times, 100 ms apart, and idles the main looper so posted callbacks run.
		for (int i = 0; i < 100 && registered().isEmpty(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("message 60 reached the GcmListener", TOKEN, String.join(",", registered()));
		assertEquals(TOKEN, GcmUtils.getRegistrationId(app));
		assertFalse("server refused", GcmUtils.isRegisteredOnServer(app));

		ServerStandIn.post(ADMIN + "refuse", "on=false");
		// Now that the server accepts, the stored token is sent again.
		CircleManager.shared().initializePush();
		joinGcmThreads();
		assertTrue("stored token sent again", GcmUtils.isRegisteredOnServer(app));
		// Once the token is registered, this call sends nothing, so the server records the token
		// exactly once.
		CircleManager.shared().initializePush();
		joinGcmThreads();
		String tokens = ServerStandIn.post(ADMIN + "tokens", "");
		assertTrue(tokens, tokens.contains("\"token\":\"" + TOKEN + "\"") && tokens.contains("\"gid\":\"1\"")
				&& tokens.contains("\"times\":1}"));
		// Across three initializePush runs, the listener heard about the token only once.
		assertEquals(1, registered().size());
	}

	@Test
	public void refusedPushRegistersNothing() throws Exception {
		// The refusal is stored before launch, so no id is stored and the server holds no tokens.
		GvDataManager.shared().setUserAcceptC2dm(app, false);
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		joinGcmThreads();
		assertEquals("", GcmUtils.getRegistrationId(app));
		assertTrue(ServerStandIn.post(ADMIN + "tokens", "").startsWith("{\"count\":0"));
	}
}
