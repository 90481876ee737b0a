/*
 * Checks when CircleManager starts the game directly and when it opens the terms gate, the
 * GvDrmActivity, instead. Each test builds a CircleJsonData from a JSON string and passes it to
 * CircleManager.shared().initialize. It then counts the listener's start and resume callbacks and
 * inspects the activities that were started. The auth state lives in preferences through
 * GvProfileData and persists across repeated initialize calls within a test. Resume handling is
 * driven by making the keyguard report restricted input and then sending ACTION_USER_PRESENT
 * broadcasts.
 */
package com.rentevo.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.rentevo.circle.profile.GvProfileData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the launch rests on: a config with keys missing, disabled options, and the auth state
 * that CircleManager reads from preferences to decide whether the terms gate shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleRulesTest {

	private Activity activity;
	/**
	 * setUp resets this counter and the next one, and only the listener increments them.
	 */
	private int gameStarts;
	private int gameResumes;

	/**
	 * Only game start and resume are counted. Logo end and news clicks are ignored.
	 */
	private final CircleListener listener = new CircleListener() {
		public void onCircleGameStart() {
			gameStarts++;
		}

		public void onCircleGameResume() {
			gameResumes++;
		}

		public void onCircleLogoEnd() {
		}

		public void onCircleNewsClickEvent(String _param) {
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		gameStarts = 0;
		gameResumes = 0;
	}

	private void koreanNetwork() {
		// Tests that expect the gate to be possible call this helper first. The config test does
		// not call it and starts the game directly.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
	}

	private boolean gateShown() {
		// getNextStartedActivity consumes the intent, so after a true result, gateShown returns
		// false until another activity has been started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started != null && "com.rentevo.lib.GvDrmActivity".equals(started.getComponent().getClassName());
	}

	@Test
	public void configWithKeysMissingStillStartsTheGame() {
		// The banner list is the one key initializeNewsData needs; the others may be missing.
		CircleJsonData config = new CircleJsonData("{\"iGid\":7,\"aNewsBannerInfo\":\"[]\"}");
		// Each missing key yields its type's default: 0, 0L, false, or null.
		assertEquals(0, config.getInt("iCompany"));
		assertEquals(0L, config.getLong("lExpansionfileSize"));
		assertFalse(config.getBoolean("bIsTestServer"));
		assertNull(config.getString("sNewsAppKey"));
		assertNull(config.getJSONArray("aDisableOptions"));

		CircleManager.shared().initialize(activity, config, listener);

		assertEquals(1, gameStarts);
		assertEquals(7, GvProfileData.getGid());
		assertFalse(GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH));
		// A string that does not parse also yields the default.
		assertEquals(0, new CircleJsonData("not json").getInt("iGid"));
	}

	@Test
	public void disabledAuthOptionLetsAKoreanDeviceStartWithoutTheGate() {
		koreanNetwork();
		CircleManager.shared().initialize(activity,
				new CircleJsonData("{\"aNewsBannerInfo\":\"[]\",\"aDisableOptions\":[\"OPT_GV_AUTH\",\"CIH_CHECK\",5]}"), listener);

		assertEquals(1, gameStarts);
		assertFalse(gateShown());
		assertTrue(GvProfileData.isDisabled(GvProfileData.OPT_CIH_CHECK));
		assertTrue(GvProfileData.isDisabled(GvProfileData.OPT_SERVER_PUSH_MESSAGE));
		assertFalse(GvProfileData.isDisabled(GvProfileData.OPT_ROOTING_CHECK));
	}

	@Test
	public void lockedResumesWaitForOneUnlockAndDestroyStopsWaiting() {
		CircleManager.shared().initialize(activity,
				new CircleJsonData("{\"aNewsBannerInfo\":\"[]\",\"aDisableOptions\":[\"CIH_CHECK\"]}"), listener);
		// Restricted input mode makes the keyguard look locked, so resume waits for an unlock.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		CircleManager.shared().resume();
		// Two resumes while locked lead to one onCircleGameResume after the first unlock, and
		// nothing after the second.
		CircleManager.shared().resume();
		assertEquals(0, gameResumes);
		unlock();
		assertEquals(1, gameResumes);
		unlock();
		assertEquals(1, gameResumes);

		CircleManager.shared().resume();
		// destroy drops the resume that is still pending, so the later unlock delivers nothing.
		CircleManager.shared().destroy();
		unlock();
		assertEquals(1, gameResumes);
	}

	private void unlock() {
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// The broadcast is delivered on the main looper, so the looper must be idled before the
		// receiver runs.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void authStateFromPreferencesDecidesTheGate() {
		koreanNetwork();
		CircleJsonData config = new CircleJsonData("{\"aNewsBannerInfo\":\"[]\"}");

		// Nothing stored: AUTH_FIRST, the terms show and the game waits.
		assertEquals(GvProfileData.AUTH_FIRST, GvProfileData.getAuthConfrimState(activity));
		CircleManager.shared().initialize(activity, config, listener);
		assertTrue(gateShown());
		assertEquals(0, gameStarts);

		// Terms accepted while the state is still AUTH_FIRST: corrected to confirmed, game starts.
		GvProfileData.setTermsAccepted(activity);
		CircleManager.shared().initialize(activity, config, listener);
		assertEquals(GvProfileData.AUTH_CONFIRMED, GvProfileData.getAuthConfrimState(activity));
		// The correction also stores an auth time.
		assertTrue(GvProfileData.getCurrentAuthTime(activity) > 0);
		assertFalse(gateShown());
		assertEquals(1, gameStarts);

		// requestRentevoAuthAndTerms stores AUTH_NEED_CONFIRM, and the gate shows again.
		CircleManager.shared().requestRentevoAuthAndTerms();
		assertEquals(GvProfileData.AUTH_NEED_CONFIRM,
				activity.getSharedPreferences("MyPrefsFile", 0).getInt("auth_need_confirm", -1));
		assertTrue(gateShown());
	}
}
