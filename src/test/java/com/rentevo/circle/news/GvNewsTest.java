/*
 * Runs the news flow end to end against ServerStandIn's news admin calls. Each test sets banners
 * or update state, launches SkeletonLauncher, and then checks the views in GvViewController's
 * frame, the started intents and the server's request log. waitFor polls while idling the main
 * looper, because news work finishes on other threads. Cached files and impression counts carry
 * over from one launch to the next within a test.
 */
package com.rentevo.circle.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.view.GvViewController;
import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.jt2012.ui.SkeletonUIControllerView;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** News banners, the update notice and the logo, from SkeletonLauncher's start through the news server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GvNewsTest {

	private static final String ADMIN = "https://news-api.example/news/admin/";

	@Before
	public void setUp() throws Exception {
		ServerStandIn.start();
		// Banner, state and request log are cleared before each test.
		ServerStandIn.post(ADMIN + "reset", "");
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, and fails with the given message if the condition
		// never holds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private static String requests() {
		try {
			// Wrapping the checked exception lets this be called inside BooleanSupplier lambdas.
			return ServerStandIn.post(ADMIN + "requests", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int count(String text, String part) {
		// part is a regex. The -1 limit keeps trailing empty pieces, so counting "-" in "a-b-"
		// gives ["a","b",""] and returns 2.
		return text.split(part, -1).length - 1;
	}

	private static View shownBanner() {
		// Only children of exactly class ImageView count, and the first visible one is returned.
		FrameLayout frame = GvViewController.shared().getCircleViewGroup();
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i).getClass() == ImageView.class && frame.getChildAt(i).getVisibility() == View.VISIBLE)
				return frame.getChildAt(i);
		return null;
	}

	/** Launches the game and enters the NEWS state until banner 1900 shows. */
	private static ActivityController<SkeletonLauncher> launchToNews() throws InterruptedException {
		ActivityController<SkeletonLauncher> controller = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the start-up logo ends
		// Entering the NEWS state is what makes the banners load.
		NexusGLActivity.uiViewControll.changeUIStatus(SkeletonUIControllerView.UI_STATUS_NEWS);
		waitFor("banner 1900 shown", () -> GvNews.isNewsBannerVisible(1900));
		return controller;
	}

	@Test
	public void newsBannerShownClickedCountedAndReusedFromCache() throws Exception {
		// Configures banner 11 at address 1900, which opens the given target when clicked.
		ServerStandIn.post(ADMIN + "banner", "BANNER_ID=11&BANNER_ADDR_ID=1900&TARGET_URL=https://news-api.example/t");
		// The next session compares this value to decide whether its cached news is still current.
		ServerStandIn.post(ADMIN + "state", "LAST_UPDATE=5");
		ActivityController<SkeletonLauncher> controller = launchToNews();
		View banner = shownBanner();
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		// Hiding and then showing the banner produces the second impression counted below.
		CircleManager.shared().hideCircleNewsBanner("main_top");
		assertFalse(CircleManager.shared().isCircleNewsBannerVisible(1900));
		CircleManager.shared().showCircleNewsBanner("main_top");

		ShadowActivity shadow = shadowOf(controller.get());
		shadow.clearNextStartedActivities();
		ShadowLog.clear();
		// A click opens the target page, logs onCircleNewsClickEvent with the address, and sends a
		// log request carrying BANNER_ID.
		banner.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://news-api.example/t", shadow.getNextStartedActivity().getDataString());
		assertTrue(ShadowLog.getLogsForTag("NexusGLActivity").toString().contains("onCircleNewsClickEvent 1900"));
		waitFor("click log", () -> requests().contains("/news/log ") && requests().contains("BANNER_ID=11"));

		// Next session: two impressions (shown, re-shown) go with the connect; LAST_UPDATE unchanged -> cached news.
		controller.pause().stop().destroy();
		launchToNews();
		String log = requests();
		// The log read after the second launch contains exactly one /news/data request.
		assertEquals(log, 1, count(log, "/news/data "));
		// The entry holds banner id 11 with two impressions, and the & shows that more parameters
		// follow.
		assertTrue(log, log.contains("IMPRESSION=11:2&"));
		assertTrue(shownBanner() != null);
		// The banner image is cached in the files dir under a name that starts with gvnews_ and
		// the banner id.
		assertTrue(String.join(",", RuntimeEnvironment.getApplication().getFilesDir().list()).contains("gvnews_11_"));
	}

	@Test
	public void updateAnswerOpensNoticeWhoseResultFinishesTheGame() throws Exception {
		// An update answer opens a notice that shows NAME and DESCRIPTION and links to TARGET_URL.
		ServerStandIn.post(ADMIN + "state", "IS_UPDATE=1&NAME=New&DESCRIPTION=Please+update&TARGET_URL=https://news-api.example/store");
		SkeletonLauncher game = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		ShadowActivity shadow = shadowOf(game);
		waitFor("notice opened", () -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult notice = shadow.getNextStartedActivityForResult();
		assertEquals(22229, notice.requestCode);
		GvInterstitialActivity shown = Robolectric.buildActivity(GvInterstitialActivity.class, notice.intent).setup().get();
		// The notice's layout is the first child of the content view, holding name, description
		// and button at indices 0, 1 and 2.
		ViewGroup layout = (ViewGroup) shown.findViewById(android.R.id.content);
		layout = (ViewGroup) layout.getChildAt(0);
		assertEquals("New", ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals("Please update", ((TextView) layout.getChildAt(1)).getText().toString());
		shadowOf(shown).clearNextStartedActivities();
		layout.getChildAt(2).performClick();
		assertEquals("https://news-api.example/store", shadowOf(shown).getNextStartedActivity().getDataString());
		assertEquals(11119, shadowOf(shown).getResultCode());
		assertTrue(shown.isFinishing());

		// The game's own notice (Natives.updateDialogue): finish texts, no page to open.
		Natives.updateDialogue();
		// The game's own notice uses the finish label as its NAME.
		notice = shadow.getNextStartedActivityForResult();
		assertEquals(game.getString(R.string.txt_finish_label), notice.intent.getStringExtra("NAME"));
		shown = Robolectric.buildActivity(GvInterstitialActivity.class, notice.intent).setup().get();
		shadowOf(shown).clearNextStartedActivities();
		((Button) ((ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2)).performClick();
		// With no TARGET_URL, the click opens nothing but still sets the result.
		assertNull(shadowOf(shown).getNextStartedActivity());
		assertEquals(11119, shadowOf(shown).getResultCode());

		// Returning that result to the game finishes the game.
		shadow.receiveResult(notice.intent, 11119, null);
		assertTrue("game finished", game.isFinishing());
	}

	@Test
	public void skipCountThenSkipHours() {
		GvNewsDataManager dm = GvNewsDataManager.shared();
		dm.initialize(RuntimeEnvironment.getApplication(), "key", "1.0.0", "1", "1|800|480");
		// With a skip count of 2, the first two checks skip and the third is done.
		assertEquals(GvNewsDataManager.SKIP_STATUS_SKIP, dm.checkSkipStatus(2, 0));
		assertEquals(GvNewsDataManager.SKIP_STATUS_SKIP, dm.checkSkipStatus(2, 0));
		assertEquals(GvNewsDataManager.SKIP_STATUS_DONE, dm.checkSkipStatus(2, 0));

		// The count is removed so that the hours rule is tested on its own.
		dm.removeIntData(GvNewsDataManager.JKEY_BANNER_SKIP_COUNT);
		long hour = 3600 * 1000L;
		// 700 hours since the first run is below the 720-hour limit, so the check skips; at 721
		// hours it is done.
		dm.saveLongData(GvNewsDataManager.GV_BANNER_FIRST_EXCUTE_TIME, System.currentTimeMillis() - 700 * hour);
		assertEquals("720 hours not passed", GvNewsDataManager.SKIP_STATUS_SKIP, dm.checkSkipStatus(0, 720));
		dm.saveLongData(GvNewsDataManager.GV_BANNER_FIRST_EXCUTE_TIME, System.currentTimeMillis() - 721 * hour);
		assertEquals(GvNewsDataManager.SKIP_STATUS_DONE, dm.checkSkipStatus(0, 720));
	}

	@Test
	public void startShowsLogoThatEndsInOnCircleLogoEnd() throws Exception {
		ShadowLog.clear();
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		// Right after setup, the visible ImageView is the start-up logo.
		assertTrue(shownBanner() != null);
		// Three seconds of looper time end the logo, which logs onCircleLogoEnd and removes the
		// visible ImageView.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(ShadowLog.getLogsForTag("NexusGLActivity").toString().contains("onCircleLogoEnd"));
		assertNull(shownBanner());
	}
}
