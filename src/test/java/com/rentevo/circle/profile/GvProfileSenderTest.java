/*
 * Checks that the profile is sent to the auth server only once. The first launch runs its whole
 * lifecycle, then the test waits until GvProfileData marks the profile saved. The server's profile
 * list must then hold exactly one profile with gid 1, type 2 and an android_id. A second launch
 * must add a check request but no new profile. requests() returns the server's per-kind request
 * counts.
 */
package com.rentevo.circle.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The profile sent at game start (CircleManager.sendCertificationData) to the profile server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GvProfileSenderTest {

	private static final String AUTH = "https://auth-api.example/auth/admin/";

	@Test
	public void profileIsSentOnceThenKept() throws Exception {
		ServerStandIn.start();
		ServerStandIn.post(AUTH + "reset", "");
		// The wait below runs after destroy, so the sending finishes in the background.
		Robolectric.buildActivity(SkeletonLauncher.class).setup().pause().stop().destroy();
		waitFor(() -> GvProfileData.isProfileSaved(RuntimeEnvironment.getApplication()));
		String profiles = ServerStandIn.post(AUTH + "profiles", "");
		assertTrue(profiles, profiles.startsWith("{\"count\":1,") && profiles.contains("\"gid\":\"1\"")
				&& profiles.contains("\"type\":\"2\"") && profiles.contains("\"android_id\":"));

		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		waitFor(() -> requests().contains("\"check\":2"));
		// After two launches the counts are 0 certify, 2 checks and 1 profile, because the saved
		// profile was not sent again.
		assertEquals("{\"certify\":0,\"check\":2,\"profile\":1}", requests());
	}

	private static String requests() {
		try {
			return ServerStandIn.post(AUTH + "requests", "");
		} catch (Exception e) {
			// Returning the error text instead of throwing lets waitFor keep polling.
			return e.toString();
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, idling the main looper between tries.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
