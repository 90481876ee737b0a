/*
 * Drives the local-push path from the native side. A reflective Natives call schedules an alarm.
 * Firing it starts CircleGcmIntentService, stores the id in a file and shows a toast under a held
 * wake lock. Handling the service intent posts the notification and releases the lock, and the
 * notification's tap intent launches SkeletonLauncher, which keeps the callback's addressId. A
 * second test checks that cancelling removes the alarm and that a refusal of pushes makes the
 * fired alarm start nothing. setUp clears wake locks and started services so each test sees only
 * its own.
 */
package com.rentevo.jt2012.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.nexus2.Natives;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Local push as the native game sets it: alarm, manifest receiver, service, notification and its tap. */
@RunWith(RobolectricTestRunner.class)
public class CircleGcmIntentServiceTest {

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Wake locks and started services are global to the shadow application; clearing them
		// stops a previous test's entries being read as this test's.
		ShadowPowerManager.clearWakeLocks();
		shadowOf(app).clearStartedServices();
	}

	/**
	 * Looks the method up by exact parameter types because the Natives methods are private;
	 * setAccessible lets the test call them with a null receiver, as static calls.
	 */
	private static void natives(String name, Class<?>[] types, Object... args) throws Exception {
		Method m = Natives.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(null, args);
	}

	/**
	 * fireAlarm requires the alarm to be more than 50000 ms ahead, which the final delay argument
	 * of 60 must satisfy.
	 */
	private static void setLocalPush(int id) throws Exception {
		natives("setLocalPushNotification", new Class<?>[] { int.class, byte[].class, byte[].class, byte[].class,
				byte[].class, int.class }, id, "Title".getBytes(), "Sender".getBytes(), "Come back".getBytes(),
				"https://news-api.example/cb?addressId=1900".getBytes(), 60);
	}

	/** Fires the next alarm as Android would and delivers its broadcast; returns the started service intent. */
	private Intent fireAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The 50000 ms bound leaves room for the time spent between scheduling and this check.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
		alarms.fireAlarm(alarm);
		// Idling runs the delivered broadcast, so any service it starts is recorded before it is
		// read; the result is null when nothing started.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void localPushReachesNotificationAndItsTapOpensTheGame() throws Exception {
		setLocalPush(7);
		Intent started = fireAlarm();
		assertEquals(CircleGcmIntentService.class.getName(), started.getComponent().getClassName());
		assertEquals("7", new String(GvUtils.readDataFromFile(app, "gvNotificationId")));
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Come back"));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// The service is built and onHandleIntent is called directly on the test thread, so the
		// notification exists when the next assertions run.
		Robolectric.buildService(CircleGcmIntentService.class, started).create().get().onHandleIntent(started);
		assertFalse("wake lock released", lock.isHeld());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("Come back", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SkeletonLauncher.class.getName(), tap.getComponent().getClassName());
		assertEquals("https://news-api.example/cb?addressId=1900", tap.getStringExtra("callback"));
		Robolectric.buildActivity(SkeletonLauncher.class, tap).setup();
		// gvNewsParam is a private static, read by reflection; "1900" is the addressId in the
		// tap's callback URL.
		java.lang.reflect.Field news = GvProfileData.class.getDeclaredField("gvNewsParam");
		news.setAccessible(true);
		assertEquals("checkIntent read the tap's callback", "1900", news.get(null));
	}

	@Test
	public void cancelledOrRefusedPushesGoNowhere() throws Exception {
		setLocalPush(8);
		// Cancelling with the same id, 8, must leave no alarm at all, since no other alarm was set
		// before it.
		natives("cancelLocalPushNotification", new Class<?>[] { int.class }, 8);
		assertNull(alarms.peekNextScheduledAlarm());

		setLocalPush(9);
		// With pushes refused (argument 0), the alarm still fires, but no service starts and no
		// toast appears.
		natives("setUserAcceptC2dm", new Class<?>[] { int.class }, 0);
		assertNull(fireAlarm());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
