/*
 * Binds a Robolectric-built InAppBillingService under the billing component name so
 * SkeletonLauncher's bind reaches it, captures System.out, and asks for purchases through the
 * private Natives.requestIAP. With the billing-unavailable response, the launch logs that v3 is
 * unsupported, a purchase is reported to the native side as failed, and destroying the activity
 * adds one unbound connection. With response 0 a purchase starts an intent sender; a result with
 * another request code does not reach the native billing handler, and a cancelled one is reported
 * as user-cancelled. tearDown restores the console and the unavailable response, since that
 * setting is static.
 */
package com.rentevo.jt2012.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.android.vending.billing.InAppBillingService;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.iap.InApp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IABManagerTest {
	/**
	 * Holds everything printed during a test; the assertions search it for the native callback
	 * lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private ActivityController<SkeletonLauncher> controller;

	@Before
	public void setUp() {
		InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), service.onBind(null));
		// Autoflush makes each println reach the buffer at once, so a check straight after a call
		// sees its output.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(console);
		InAppBillingService.setResponseForTest(InAppBillingService.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
	}

	private SkeletonLauncher launch() {
		controller = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	@Test
	public void purchaseAnsweredUnpaidReachesNativeGameAndBillingIsUnboundOnDestroy() throws Exception {
		launch();
		List<LogItem> log = ShadowLog.getLogsForTag("IAB V3");
		// Only the last entry under the tag is checked, and its message doubles as the failure
		// text.
		assertTrue(log.get(log.size() - 1).msg, log.get(log.size() - 1).msg.contains("Billing v3 not supported. (response 3)"));
		requestIAP(7, "coins_100");
		// The expected fragment is the tail of the native callback line: product id, sequence 7,
		// then the failed result code.
		assertTrue(out.toString(), out.toString().contains("coins_100\", 7, " + InApp.RESULT_PURCHASE_FAILED + ")"));
		List<?> unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections();
		// The count is taken before destroy, so exactly one more unbound connection shows that
		// destroy released the billing binding.
		int before = unbound.size();
		controller.pause().stop().destroy();
		assertEquals(before + 1, unbound.size());
	}

	@Test
	public void foreignResultPassesOnAndCancelledPurchaseIsReported() throws Exception {
		InAppBillingService.setResponseForTest(0);
		SkeletonLauncher activity = launch();
		requestIAP(8, "gem_pack");
		assertEquals(InApp.REQUEST_PURCHASE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertFalse(out.toString().contains("NativeHandleInAppBiiling"));
		// A result whose request code is not REQUEST_PURCHASE must not reach the native billing
		// handler, even though it finishes the activity.
		activity.onActivityResult(44448, 44449, null);
		assertTrue("terms unconfirmed: CircleManager finishes", activity.isFinishing());
		assertFalse(out.toString().contains("NativeHandleInAppBiiling"));
		activity.onActivityResult(InApp.REQUEST_PURCHASE, Activity.RESULT_CANCELED, null);
		assertTrue(out.toString(), out.toString().contains("gem_pack\", 8, " + InApp.RESULT_PURCHASE_USER_CANCELLED + ")"));
	}

	/** Natives.requestIAP as the native game calls it. */
	private static void requestIAP(int seq, String productId) throws Exception {
		Method m = Natives.class.getDeclaredMethod("requestIAP", int.class, String.class, byte[].class);
		m.setAccessible(true);
		// The item bytes are KSC5601-encoded, as other Natives byte arrays are in these tests.
		// Draining the looper lets posted billing work run before the caller checks output.
		m.invoke(null, seq, productId, "item".getBytes("KSC5601"));
		ShadowLooper.idleMainLooper();
	}
}
