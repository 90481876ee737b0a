/*
 * Tests the auth re-check that SkeletonLauncher makes at each start, answered through
 * ServerStandIn's auth admin calls. The stored state is seeded as confirmed, with auth time 1000.
 * A terms version of 1000 leaves it confirmed, while 2000 resets it to AUTH_NEED_CONFIRM. The
 * first launch gets a warning, which shows in a cancelable dialog. The second launch gets a block,
 * which shows in a dialog that cannot be cancelled. dialogSaying polls the latest AlertDialog
 * until its message matches.
 */
package com.rentevo.circle.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The auth re-check at every game start, answered by the auth server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GvCheckAuthTest {

	private static final String AUTH = "https://auth-api.example/auth/admin/";

	@Test
	public void recheckWarnsBlocksAndResetsForNewerTerms() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ServerStandIn.start();
		ServerStandIn.post(AUTH + "reset", "");
		// These two calls set the starting point that both launches compare against.
		GvProfileData.setNeedAuthConfirm(app, GvProfileData.AUTH_CONFIRMED);
		GvProfileData.setCurrentAuthTime(app, 1000);
		ServerStandIn.post(AUTH + "terms", "version=1000");
		ServerStandIn.post(AUTH + "warning", "code=11&message=Server+maintenance&on=check");
		ActivityController<SkeletonLauncher> first = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		AlertDialog warning = dialogSaying("Server maintenance");
		assertTrue(shadowOf(warning).isCancelable());
		assertEquals(GvProfileData.AUTH_CONFIRMED, GvProfileData.getAuthConfrimState(app)); // terms not newer
		// The first game is destroyed so that the next launch is a fresh start.
		first.pause().stop().destroy();

		ServerStandIn.post(AUTH + "terms", "version=2000");
		// The block applies to gid 1.
		ServerStandIn.post(AUTH + "block", "gid=1&message=Game+closed");
		try {
			Robolectric.buildActivity(SkeletonLauncher.class).setup();
			AlertDialog block = dialogSaying("Game closed");
			assertFalse(shadowOf(block).isCancelable());
			assertEquals(GvProfileData.AUTH_NEED_CONFIRM, GvProfileData.getAuthConfrimState(app));
		} finally {
			// a later test's launch must not get the block as a late answer
			ServerStandIn.post(AUTH + "reset", "");
		}
	}

	private static AlertDialog dialogSaying(String message) throws InterruptedException {
		// Only the latest dialog is checked, so if a newer dialog covers the expected one, the
		// wait fails.
		BooleanSupplier shown = () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Polls up to 100 times, 100 ms apart, idling the main looper so the answer's dialog gets
		// shown.
		for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(message, shown.getAsBoolean());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
