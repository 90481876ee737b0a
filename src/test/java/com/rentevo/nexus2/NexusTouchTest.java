package com.rentevo.nexus2;

import static com.rentevo.jt2012.ui.SkeletonUIControllerViewTest.launch;
import static com.rentevo.jt2012.ui.SkeletonUIControllerViewTest.nativeLines;
import static org.junit.Assert.*;

import android.gesture.GestureOverlayView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.SkeletonLauncher;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** Flings, drawn and custom gestures, fed as touches through the game's window. */
@RunWith(RobolectricTestRunner.class)
public class NexusTouchTest {

	/** One stroke through the points, 10 ms apart from now; then 700 ms pass, as before a person's next stroke. */
	private static void stroke(float... xy) {
		// Index of the last point: 8 floats make 4 points, so last is 3.
		int last = xy.length / 2 - 1;
		long now = SystemClock.uptimeMillis();
		// Robolectric's VelocityTracker keeps the points of its last use after clear(): empty its pool,
		// so that the fling detector measures this stroke alone.
		VelocityTracker.obtain();
		VelocityTracker.obtain();
		// DOWN at the first point, UP at the last, MOVE between. All share one down time, 10 ms
		// apart.
		for (int i = 0; i <= last; i++)
			NexusGLActivity.myActivity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 0));
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
	}

	/** The fling events (41-44) that a stroke sends. */
	private static String flings(float... xy) {
		// Keeps only handleCletEvent lines for events 41-44 and shortens each to its code, as "41
		// 42".
		return nativeLines(() -> stroke(xy)).replaceAll("(?m)^(?!handleCletEvent\\(4[1-4]).*\n", "")
				.replaceAll("handleCletEvent\\((..).*\n", "$1 ").trim();
	}

	private static String name() {
		return Natives.NexusTouchGestureName();
	}

	@Test
	public void simpleFlingSendsItsEvent() throws Exception {
		launch(Robolectric.buildActivity(SkeletonLauncher.class));
		Natives.NexusTouchSetUseCustomeGesture(false);
		Natives.NexusTouchSetCheckGestureBuilder(true);
		// With these thresholds, 200 pixels in 30 ms flings and 30 pixels does not.
		Natives.NexusTouchSimpleFlingEnable(true, 100, 50);
		// Left, right, up and down give 41, 42, 43 and 44.
		assertEquals("41", flings(300, 200, 250, 200, 150, 200, 100, 200));
		assertEquals("42", flings(100, 200, 150, 200, 250, 200, 300, 200));
		assertEquals("43", flings(150, 400, 150, 350, 150, 250, 150, 200));
		assertEquals("44", flings(150, 200, 150, 250, 150, 350, 150, 400));
		assertEquals("", flings(130, 200, 120, 200, 110, 200, 100, 200));
		Natives.NexusTouchSimpleFlingEnable(false, 0, 0);
		// Disabled, the same stroke sends no fling.
		assertEquals("", flings(300, 200, 250, 200, 150, 200, 100, 200));
		Natives.NexusTouchSetCheckGestureBuilder(false);
	}

	/** A clockwise circle from the top, radius 80 around (160, 200). */
	private static float[] circle() {
		float[] circle = new float[2 * 37];
		for (int i = 0; i <= 36; i++) {
			// 37 points 10° apart, so the first and last coincide and the circle closes.
			circle[2 * i] = 160 + 80 * (float) Math.sin(Math.PI * i / 18);
			circle[2 * i + 1] = 200 - 80 * (float) Math.cos(Math.PI * i / 18);
		}
		return circle;
	}

	/** An N: no plain stroke of the library is like it. */
	private static final float[] SCRIBBLE = { 100, 280, 100, 120, 220, 280, 220, 120 };

	@Test
	public void drawnGestureNamedFromTheLibrary() throws Exception {
		launch(Robolectric.buildActivity(SkeletonLauncher.class));
		Natives.NexusTouchSetCheckGestureBuilder(true);
		Natives.NexusTouchSetUseCustomeGesture(false);
		Natives.NexusTouchGestureEnable(true);
		stroke(circle()); // the overlay names the gesture once its line faded
		assertEquals("BALL_GT_SP", name());
		stroke(SCRIBBLE);
		assertEquals("GESTURE_NONE", name());
		Natives.NexusTouchGestureEnable(false);
		Natives.NexusTouchSetCheckGestureBuilder(false);
	}

	@Test
	public void customGestureNames() throws Exception {
		SkeletonLauncher a = launch(Robolectric.buildActivity(SkeletonLauncher.class)).get();
		GestureOverlayView overlay = (GestureOverlayView) a.findViewById(R.id.gestures);
		Field listeners = GestureOverlayView.class.getDeclaredField("mOnGesturePerformedListeners");
		listeners.setAccessible(true);
		Natives.NexusTouchSetShowGestureLine(true);
		Natives.NexusTouchGestureEnable(true);
		// Enabling adds exactly one performed-gesture listener and shows the line. Disabling
		// removes it and hides the line.
		assertTrue(((List<?>) listeners.get(overlay)).size() == 1 && overlay.isGestureVisible());
		Natives.NexusTouchGestureEnable(false);
		assertFalse(((List<?>) listeners.get(overlay)).size() > 0 || overlay.isGestureVisible());

		Natives.NexusTouchSetCheckGestureBuilder(false);
		Natives.NexusTouchSetUseCustomeGesture(true);
		Natives.NexusTouchInitGestureName();
		// No name until a gesture has been recognised.
		assertNull(name());
		// A nearly level stroke from left to right.
		stroke(50, 200, 120, 205, 200, 210, 250, 210);
		assertEquals("BALL_GT_LR", name());
		// A nearly upright stroke from top to bottom.
		stroke(150, 100, 150, 180, 155, 260);
		assertEquals("BALL_GT_TB", name());
		stroke(circle());
		assertEquals("BALL_GT_SP", name());
		// Two taps close in time and 5 pixels apart make a double tap.
		stroke(100, 100, 100, 100);
		stroke(105, 100, 105, 100);
		assertEquals("BALL_GT_ST", name());
		stroke(100, 100, 100, 100);
		BB_CustomeGesture._startDTapTime -= 2000; // the second tap comes two seconds later
		stroke(105, 100, 105, 100);
		assertEquals("GESTURE_NONE", name());
		// a closed square is no circle: its corners lie too far from the centre
		stroke(160, 140, 220, 140, 220, 170, 220, 200, 220, 230, 220, 260, 190, 260, 160, 260, 130, 260,
				100, 260, 100, 230, 100, 200, 100, 170, 100, 140, 130, 140, 160, 140);
		assertNotEquals("BALL_GT_SP", name());
		Natives.NexusTouchSetUseCustomeGesture(false);
	}
}
