/*
 * Checks the gift and offerwall flows against the gift endpoints of ServerStandIn, whose admin
 * paths queue gifts, set the offerwall flag, reset data and report server state. Events sent to
 * the game are read as printed handleCletEvent lines captured from System.out. Because results
 * arrive asynchronously, waitFor polls either those lines or the server state while running the
 * main looper. setUp resets both the server and the static GiftData and RentevoGift state, so no
 * test sees gifts or flags left by another.
 */
package com.rentevo.nexus2.cpi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.rentevo.circle.view.GvViewController;
import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.jt2012.ui.SkeletonUIControllerView;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RentevoGiftTest {
	private static final String GIFT = "https://gift-api.example/gift/";
	/**
	 * Per instance, so each test sees only its own printed lines.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;

	@Before
	public void setUp() throws Exception {
		ServerStandIn.start();
		ServerStandIn.post(GIFT + "admin/reset", "");
		// These are static, so they would otherwise carry over between tests in the same JVM.
		GiftData.isOfferwallEnabled = false;
		RentevoGift.setGiftString(null);
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(console);
	}

	@Test
	public void giftDeliveredConfirmedAndReadOnce() throws Exception {
		ServerStandIn.post(GIFT + "admin/gift", "device=0&name=VC1&value=10");
		ServerStandIn.post(GIFT + "admin/gift", "device=0&name=VC1&value=5");
		ServerStandIn.post(GIFT + "admin/gift", "device=0&name=ITEM&value=1");
		ActivityController<SkeletonLauncher> c = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		// Event 60 carries 15, the sum of the two VC1 gifts of 10 and 5.
		waitFor(() -> out.toString().contains("handleCletEvent(60, 15, 0, 0)"));
		assertTrue(new String(Natives.getRentevoGiftString()).contains("\"name\":\"ITEM\""));
		// The gift string is handed out once: the first read holds the ITEM gift, and the second
		// gives "0".
		assertEquals("0", new String(Natives.getRentevoGiftString()));
		// The server must then show device 0's gifts confirmed (an empty list) and one open
		// session.
		waitFor(() -> state().contains("\"gifts\":{\"0\":[]}") && state().contains("\"open_sessions\":[\"0\"]"));
		ServerStandIn.post(GIFT + "admin/gift", "device=0&name=VC1&value=7");
		// The non-numeric value is expected to be left out, so the next event carries only 7.
		ServerStandIn.post(GIFT + "admin/gift", "device=0&name=VC1&value=x");
		Natives.requestRentevoGift();
		waitFor(() -> out.toString().contains("handleCletEvent(60, 7, 0, 0)"));
		// Pausing and stopping the activity must end the session on the server.
		c.pause().stop();
		waitFor(() -> state().contains("\"ended_sessions\":1"));
	}

	@Test
	public void failedFetchGivesEvent61() throws Exception {
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		// With the server down, the request gives event 61 with -1, -1; the finally block restarts
		// the server for later tests.
		ServerStandIn.stop();
		try {
			Natives.requestRentevoGift();
			waitFor(() -> out.toString().contains("handleCletEvent(61, -1, -1, 0)"));
		} finally {
			ServerStandIn.start();
		}
	}

	@Test
	public void offerButtonFollowsStatesWhenEnabledAndOpensOfferwall() throws Exception {
		// The server says disabled while the local flag says enabled, so the flag turning false
		// shows that launch takes the server's value.
		ServerStandIn.post(GIFT + "admin/offerwall", "enabled=false");
		GiftData.isOfferwallEnabled = true;
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		waitFor(() -> !GiftData.isOfferwallEnabled);
		View offer = GvViewController.shared().getView(1);
		assertNotEquals(View.VISIBLE, visibilityIn(SkeletonUIControllerView.UI_STATUS_NEWS, offer));
		ServerStandIn.post(GIFT + "admin/offerwall", "enabled=true");
		SkeletonLauncher a = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		waitFor(() -> GiftData.isOfferwallEnabled);
		offer = GvViewController.shared().getView(1);
		View live = a.findViewById(R.id.buttonLive);
		int[] states = { SkeletonUIControllerView.UI_STATUS_NEWS, SkeletonUIControllerView.UI_STATUS_HELP,
				SkeletonUIControllerView.UI_STATUS_NEWS, SkeletonUIControllerView.UI_STATUS_FULLTOUCH };
		String seen = "";
		for (int state : states)
			seen += visibilityIn(state, offer) + "/" + live.getVisibility() + " ";
		// 0 is VISIBLE and 4 is INVISIBLE: the offer and live buttons show in NEWS, hide in HELP
		// and FULLTOUCH, and show again on returning to NEWS.
		assertEquals("0/0 4/4 0/0 4/4 ", seen);
		offer.performClick();
		ShadowLooper.idleMainLooper();
		String page = shadowOf(a).getNextStartedActivity().getDataString();
		assertTrue(page, page.startsWith(GIFT + "offerwall?app_key=") && page.endsWith("&device=0"));
	}

	/**
	 * Idling after changeUIStatus applies the visibility changes posted to the main thread.
	 */
	private static int visibilityIn(int state, View view) {
		NexusGLActivity.uiViewControll.changeUIStatus(state);
		ShadowLooper.idleMainLooper();
		return view.getVisibility();
	}

	/**
	 * Gives "" when the post fails, so waitFor keeps polling instead of throwing.
	 */
	private static String state() {
		try {
			return ServerStandIn.post(GIFT + "admin/state", "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Up to 500 rounds of 20 ms, about 10 seconds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
