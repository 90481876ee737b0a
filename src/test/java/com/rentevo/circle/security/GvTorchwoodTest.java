/*
 * Checks that a package named in the cheat-tool scan, installed while the game is paused, makes
 * the next resume show a warning dialog that names it and cannot be cancelled. The auth server is
 * reset first. The first resume must finish with no warning. Both waits sleep and drain the main
 * looper in turn, because the scan's answer is not ready when resume returns.
 */
package com.rentevo.circle.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.rentevo.circle.CircleManager;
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

/** The cheat-tool scan on resume (config sCihEmbers), through SkeletonLauncher. */
@RunWith(RobolectricTestRunner.class)
public class GvTorchwoodTest {

	@Test
	public void cheatToolInstalledIsFoundOnALaterResume() throws Exception {
		ServerStandIn.start();
		ServerStandIn.post("https://auth-api.example/auth/admin/reset", "");
		ActivityController<SkeletonLauncher> game = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		// CircleManager's pend flag going false marks the end of the first scan; waiting for it
		// keeps this resume's result apart from the later one.
		waitFor(() -> !CircleManager.shared().pend); // first resume: nothing installed
		assertFalse(warned()); // (a dialog left by an earlier test's late answer may show)

		PackageInfo tool = new PackageInfo();
		tool.packageName = "com.cih.game_cih";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tool);
		// The package is installed before the pause-resume cycle, so only the second scan can see
		// it.
		game.pause().resume();
		waitFor(GvTorchwoodTest::warned);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertFalse(shadowOf(warning).isCancelable());
		// pend is false again once the warning is up, so the second scan has finished too.
		assertFalse(CircleManager.shared().pend);
	}

	/**
	 * Only a dialog whose message contains the package name counts, so a stray dialog from another
	 * test does not satisfy the wait.
	 */
	private static boolean warned() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).contains("com.cih.game_cih");
	}

	/**
	 * Polls up to 100 times with 100 ms sleeps, about 10 seconds, draining the main looper after
	 * each sleep so posted callbacks run; the final assert fails the test if the condition never
	 * held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
