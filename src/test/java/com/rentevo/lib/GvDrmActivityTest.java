/*
 * Tests the terms flow started from SkeletonLauncher. A set network operator, or the Korean locale
 * with no operator, makes the game start GvDrmActivity for a result instead of starting play. The
 * tests press views found by their visible text and poll while the auth request runs against the
 * server, using the server's admin paths to reset, read request counts or set a block. Accepting
 * the terms confirms auth, and answering the push question starts the game, after which the next
 * launch starts it directly. A block answer, or Back with the terms unconfirmed, finishes both
 * activities. tearDown restores the locale and resets the server.
 */
package com.rentevo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvLoadingDialog;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.circle.view.DrmView;
import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Korean terms gate: SkeletonLauncher → CircleManager → GvDrmActivity with DrmView → auth server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GvDrmActivityTest {

	/**
	 * Base for the server's admin paths: reset, requests and block.
	 */
	private static final String AUTH = "https://auth-api.example/auth/admin/";
	private final Locale locale = Locale.getDefault();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ServerStandIn.start();
		ServerStandIn.post(AUTH + "reset", "");
	}

	@After
	public void tearDown() throws Exception {
		Locale.setDefault(locale);
		// a later test's launch must not get this test's block as a late answer
		ServerStandIn.post(AUTH + "reset", "");
	}

	@Test
	public void koreanOperatorGateIsPassedByAcceptingAndThenSkipped() throws Exception {
		ActivityController<SkeletonLauncher> game = Robolectric.buildActivity(SkeletonLauncher.class);
		// The operator is set on the activity's TelephonyManager before setup, so the check made
		// during creation sees it.
		korean(game.get());
		game.setup();
		assertFalse(CircleManager.shared().isGameStarted);
		IntentForResult started = shadowOf(game.get()).getNextStartedActivityForResult();
		GvDrmActivity drm = drm(started);
		View terms = drm.findViewById(DrmView.CERTIFIY_SUB_LAYOUT_1);
		assertTrue(terms.isShown());

		// With the checkbox unticked, start only shows the continue toast; the request count below
		// shows a single certify call.
		click(drm, R.string.gc_start); // not agreed: a toast, no request
		assertEquals(drm.getString(R.string.terms_continue), ShadowToast.getTextOfLatestToast());
		((CheckBox) find(drm.getWindow().getDecorView(), R.string.terms_confirm)).setChecked(true);
		click(drm, R.string.gc_start);
		View question = drm.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT);
		// The yes/no question appears only after the server answers, so the test polls for it.
		waitFor(() -> question.getVisibility() == View.VISIBLE);
		// The requests path reports how many calls of each kind the server got: one certify, no
		// check and no profile.
		assertEquals("{\"certify\":1,\"check\":0,\"profile\":0}", ServerStandIn.post(AUTH + "requests", ""));
		// The loading dialog is still the latest dialog but is no longer showing once the question
		// is up.
		assertTrue(ShadowDialog.getLatestDialog() instanceof GvLoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, terms.getVisibility());
		assertEquals(GvProfileData.AUTH_CONFIRMED, GvProfileData.getAuthConfrimState(app));
		assertEquals(1, GvProfileData.isTermsAccepted(app));

		// Answering no records the refusal of pushes, starts the game and finishes the terms
		// activity.
		click(drm, R.string.gc_no);
		ShadowLooper.idleMainLooper();
		assertFalse(GvDataManager.shared().isUserAcceptC2dm(app));
		assertEquals(View.INVISIBLE, question.getVisibility());
		assertTrue(CircleManager.shared().isGameStarted);
		assertTrue(drm.isFinishing());
		// Handing the terms activity's result back keeps the game running, unlike the blocked case
		// below.
		shadowOf(game.get()).receiveResult(started.intent, shadowOf(drm).getResultCode(), null);
		assertFalse(game.get().isFinishing());
		game.pause().stop().destroy();

		// the next launch starts the game at once; requestRentevoAuthAndTerms shows the terms again
		game = Robolectric.buildActivity(SkeletonLauncher.class);
		korean(game.get());
		game.setup();
		assertTrue(CircleManager.shared().isGameStarted);
		assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
		CircleManager.shared().requestRentevoAuthAndTerms();
		assertTrue(drm(shadowOf(game.get()).getNextStartedActivityForResult())
				.findViewById(DrmView.CERTIFIY_SUB_LAYOUT_1).isShown());
	}

	@Test
	public void blockOrBackWithTermsUnconfirmedEndsTheGame() throws Exception {
		// No operator is set here, so Locale.KOREA alone must send the game to the terms activity.
		Locale.setDefault(Locale.KOREA); // no operator: the locale decides
		// A block registered for this device's Android ID makes the certify request answer with
		// the message "Blocked here".
		ServerStandIn.post(AUTH + "block", "android_id=" + GvUtils.getAndroidID(app) + "&message=Blocked+here");
		SkeletonLauncher game = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		GvDrmActivity drm = drm(started);
		((CheckBox) find(drm.getWindow().getDecorView(), R.string.terms_confirm)).setChecked(true);
		click(drm, R.string.gc_start);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Blocked here".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// A block leaves the auth state at needing confirmation.
		assertEquals(GvProfileData.AUTH_NEED_CONFIRM, GvProfileData.getAuthConfrimState(app));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Closing the block dialog ends the terms activity with result code 44449; passing that
		// result back finishes the game too.
		assertEquals(44449, shadowOf(drm).getResultCode());
		assertTrue(drm.isFinishing());
		shadowOf(game).receiveResult(started.intent, 44449, null);
		assertTrue(game.isFinishing());
		assertFalse(CircleManager.shared().isGameStarted);

		game = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		started = shadowOf(game).getNextStartedActivityForResult();
		drm = drm(started);
		// Back in the terms activity before the terms are confirmed also finishes it, and its
		// result finishes the game.
		drm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(drm.isFinishing());
		shadowOf(game).receiveResult(started.intent, shadowOf(drm).getResultCode(), null);
		assertTrue(game.isFinishing());
	}

	/**
	 * Sets the network operator on the given activity's telephony shadow; the game and the terms
	 * activity each get it before setup.
	 */
	private static void korean(android.app.Activity activity) {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
	}

	/** Creates the terms activity the game asked for, as Android would. */
	private static GvDrmActivity drm(IntentForResult started) {
		// The game must have asked for GvDrmActivity with request code 44448; the activity is then
		// built from that same intent and set up.
		assertEquals(44448, started.requestCode);
		assertEquals(GvDrmActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<GvDrmActivity> drm = Robolectric.buildActivity(GvDrmActivity.class, started.intent);
		korean(drm.get());
		return drm.setup().get();
	}

	private static void click(GvDrmActivity drm, int text) {
		find(drm.getWindow().getDecorView(), text).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search for a shown TextView whose text equals the resource string; checkboxes
	 * and buttons are TextViews too, the first match wins and null means none.
	 */
	private static View find(View view, int text) {
		if (view instanceof TextView && view.isShown()
				&& ((TextView) view).getText().toString().equals(view.getContext().getString(text)))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Polls up to 100 times with 100 ms sleeps, about 10 seconds, draining the main looper after
	 * each; fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
