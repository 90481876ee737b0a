/*
 * Drives RentevoLive's login, permission, web page and native accessor flows against the live
 * endpoints of ServerStandIn, with three users sharing one password set up in setUp. READ_CONTACTS
 * is denied or granted on the application before launch, and the tests answer the activity's
 * permission requests by calling onRequestPermissionsResult directly. awaitLiveNet queues a latch
 * behind pending network tasks, and waitForLiveNet runs the main looper before and after it so
 * that posted results get handled. Printed handleCletEvent lines are captured from System.out in
 * setUp and restored in tearDown.
 */
package com.rentevo.nexus2.live;

import static android.Manifest.permission.READ_CONTACTS;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.nexus2.Natives;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RentevoLiveTest {
	private static final String LIVE = "https://live-api.example/live/";
	/**
	 * The permission array handed back in the simulated request results.
	 */
	private static final String[] PERM = { READ_CONTACTS };
	private final Application app = RuntimeEnvironment.getApplication();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;

	@Before
	public void setUp() throws Exception {
		ServerStandIn.start();
		// Clears users, friends and the request log that earlier tests left on the server.
		ServerStandIn.post(LIVE + "admin/reset", "");
		for (String id : new String[] { "gamer", "pal", "buddy" })
			ServerStandIn.post(LIVE + "admin/user", "id=" + id + "&password=pw1");
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(console);
	}

	@Test
	public void buttonAsksPermissionThenLogsInWelcomesAndNextLaunchKeepsLogin() throws Exception {
		shadowOf(app).denyPermissions(READ_CONTACTS);
		SkeletonLauncher a = launch();
		a.findViewById(R.id.buttonLive).performClick();
		AlertDialog popup = waitForPopup();
		click(popup);
		// With no login yet, the OK button of the explanation requests READ_CONTACTS with code
		// 3030.
		assertEquals(3030, shadowOf(a).getLastRequestedPermission().requestCode);
		shadowOf(app).grantPermissions(READ_CONTACTS);
		// A result of 0 is PERMISSION_GRANTED; it replaces the explanation with the login dialog,
		// as the next check shows.
		a.onRequestPermissionsResult(3030, PERM, new int[] { 0 });
		assertNotSame(popup, ShadowAlertDialog.getLatestAlertDialog());
		submitLogin("gamer", "pw1");
		waitForLiveNet();
		assertEquals(View.VISIBLE, a.findViewById(R.id.FrameWelcomback).getVisibility());
		assertEquals("Welcome back, gamer", ((android.widget.TextView) a.findViewById(R.id.WelcomText)).getText().toString());
		assertEquals("pw1", RentevoLive.shared().getLoginPw());
		// A fresh launch shows the rentevo_live_1 drawable on the button, which means the stored
		// login was kept.
		ImageButton button = (ImageButton) launch().findViewById(R.id.buttonLive);
		assertEquals(R.drawable.rentevo_live_1, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void refusedPermissionLeadsToSettingsAndIsCheckedAgainOnReturn() throws Exception {
		shadowOf(app).denyPermissions(READ_CONTACTS);
		SkeletonLauncher a = launch();
		RentevoLive.shared().setLoginString("gamer", "0", "s", "g");
		a.findViewById(R.id.buttonLive).performClick();
		click(waitForPopup());
		// With a login string already set, the request code is 3040 instead of 3030.
		assertEquals(3040, shadowOf(a).getLastRequestedPermission().requestCode);
		// -1 is PERMISSION_DENIED, which leads to the prompt that sends the user to the app's
		// settings.
		a.onRequestPermissionsResult(3040, PERM, new int[] { -1 });
		// On the first round the permission is still refused on return, so a new prompt appears;
		// on the second it is granted, havePermission becomes true and no new dialog follows.
		for (int grant = 0; grant < 2; grant++) {
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("접근권한획득", shadowOf(prompt).getTitle().toString());
			click(prompt);
			IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
			if (grant == 1)
				shadowOf(app).grantPermissions(READ_CONTACTS);
			shadowOf(a).receiveResult(settings.intent, 0, null);
			assertEquals(grant == 1, a.havePermission);
			assertEquals(grant == 0, ShadowAlertDialog.getLatestAlertDialog() != prompt);
		}
	}

	@Test
	public void emptyFieldsAndWrongPasswordGiveNoLogin() throws Exception {
		shadowOf(app).grantPermissions(READ_CONTACTS);
		SkeletonLauncher a = launch();
		a.findViewById(R.id.buttonLive).performClick();
		// An empty password keeps the dialog open and sends nothing.
		AlertDialog login = submitLogin("gamer", "");
		assertTrue("refused before any request", login.isShowing());
		submitLogin("gamer", "wrong");
		waitForLiveNet();
		assertFalse(RentevoLive.shared().isLogined());
		assertEquals(View.GONE, a.findViewById(R.id.FrameWelcomback).getVisibility());
		String requests = ServerStandIn.post(LIVE + "admin/requests", "");
		// The split with limit -1 keeps trailing empties, so the count is the number of
		// /live/login requests: exactly one, from the wrong password.
		assertEquals(requests, 1, requests.split("/live/login", -1).length - 1);
	}

	@Test
	public void livePageFriendListAndJoinRoundTrip() throws Exception {
		ServerStandIn.post(LIVE + "admin/friends", "uid=gamer&friends=pal");
		shadowOf(app).grantPermissions(READ_CONTACTS);
		SkeletonLauncher a = launch();
		logIn();
		a.findViewById(R.id.buttonLive).performClick();
		ShadowLooper.idleMainLooper();
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.LiveWeb);
		// The page opens at startup with the user id and a session value.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(LIVE + "startup?uid=gamer&sess="));
		Object page = shadowOf(web).getJavascriptInterface("RentevoLive");
		callPage(page, "requestFriendList");
		awaitLiveNet(); // answered; the join starts before the list's answer is handled
		callPage(page, "joinFriend", "buddy");
		// The list's answer reaches the page as an onFriendList call naming pal; the join's answer
		// comes later as onJoinFriend, with buddy added.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:onFriendList(")
				&& shadowOf(web).getLastLoadedUrl().contains("\"friends\":[\"pal\"]"));
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onJoinFriend("));
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("\"friends\":[\"pal\",\"buddy\"]"));
	}

	@Test
	public void nativeSideReadsLoginAndGetsEvent36() throws Exception {
		SkeletonLauncher a = launch();
		// Before login the accessors give 0 and "none"; event 36 is printed with 0 and then, after
		// login, with 1.
		Natives.reqestRentevoLiveLogin();
		assertEquals(0, Natives.isRentevoLiveLogined());
		assertEquals("none", new String(Natives.getRentevoLiveID()));
		logIn();
		Natives.reqestRentevoLiveLogin();
		assertEquals(1, Natives.isRentevoLiveLogined());
		assertEquals("gamer pw1", new String(Natives.getRentevoLiveID()) + " " + new String(Natives.getRentevoLivePW()));
		String lines = out.toString("UTF-8");
		assertTrue(lines, lines.contains("handleCletEvent(36, 0, 0, 0)") && lines.contains("handleCletEvent(36, 1, 0, 0)"));
		Natives.reqestRentevoLiveApp();
		ShadowLooper.idleMainLooper();
		assertEquals(LIVE + "app", shadowOf(a).getNextStartedActivity().getDataString());
	}

	private static SkeletonLauncher launch() {
		SkeletonLauncher a = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
		// Idles once more so work posted during setup runs before the test goes on.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The READ_CONTACTS explanation, shown from the button's worker thread. */
	private static AlertDialog waitForPopup() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "접근권한의 고지".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog) {
		dialog.getButton(BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void logIn() throws Exception {
		RentevoLive.shared().showLoginDialogue();
		submitLogin("gamer", "pw1");
		waitForLiveNet(); // its welcome too, so none is left for a later test
		assertTrue(RentevoLive.shared().isLogined());
	}

	/** Types id and password into the shown login dialog and presses OK. */
	private static AlertDialog submitLogin(String id, String pw) {
		// Takes the parent of the first EditText it finds and expects the id in child 0 and the
		// password in child 1.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = findEditParent(login.getWindow().getDecorView());
		((EditText) fields.getChildAt(0)).setText(id);
		((EditText) fields.getChildAt(1)).setText(pw);
		login.getButton(BUTTON_POSITIVE).performClick();
		return login;
	}

	/**
	 * Depth-first; returns the parent of the first EditText reached, or null when the tree holds
	 * none.
	 */
	private static ViewGroup findEditParent(View v) {
		if (v instanceof EditText)
			return (ViewGroup) v.getParent();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewGroup found = findEditParent(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static void callPage(Object page, String name, String... args) throws Exception {
		// Supports only no arguments or a single String argument; the cast spreads the array into
		// invoke's varargs.
		Method m = args.length == 0 ? page.getClass().getMethod(name) : page.getClass().getMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(page, (Object[]) args);
		ShadowLooper.idleMainLooper();
	}

	private static void waitForLiveNet() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		awaitLiveNet();
		ShadowLooper.idleMainLooper();
	}

	/** LiveNet runs on AsyncTask's serial executor: a task queued after it runs once it is done. */
	private static void awaitLiveNet() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Fails if the queued tasks do not finish within 70 seconds.
		assertTrue(done.await(70, TimeUnit.SECONDS));
	}

	/**
	 * Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
