package com.rentevo.nexus2;

import static com.rentevo.jt2012.ui.SkeletonUIControllerViewTest.launch;
import static com.rentevo.jt2012.ui.SkeletonUIControllerViewTest.nativeLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.gesture.GestureOverlayView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.SkeletonLauncher;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Flings and custom gestures, fed as touches on the UI controller. */
@RunWith(RobolectricTestRunner.class)
public class NexusTouchTest {

	/** One stroke through the points, 10 ms apart. */
	private static void stroke(View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		int last = xy.length / 2 - 1;
		for (int i = 0; i <= last; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[2 * i], xy[2 * i + 1], 0));
		}
	}

	private static String flings(final View ui, final float... xy) {
		StringBuilder found = new StringBuilder();
		for (String line : nativeLines(new Runnable() {
			public void run() {
				stroke(ui, xy);
			}
		}).split("\n"))
			if (line.matches("handleCletEvent\\(4[1-4], .*"))
				found.append(line.substring(16, 18)).append(' ');
		return found.toString().trim();
	}

	@Test
	public void simpleFlingSendsItsEvent() throws Exception {
		launch(Robolectric.buildActivity(SkeletonLauncher.class));
		View ui = NexusGLActivity.uiViewControll;
		Natives.NexusTouchSetUseCustomeGesture(false);
		Natives.NexusTouchSetCheckGestureBuilder(true);
		Natives.NexusTouchSimpleFlingEnable(true, 100, 50);
		assertEquals("41", flings(ui, 300, 200, 250, 200, 150, 200, 100, 200));
		assertEquals("42", flings(ui, 100, 200, 150, 200, 250, 200, 300, 200));
		assertEquals("43", flings(ui, 150, 400, 150, 350, 150, 250, 150, 200));
		assertEquals("44", flings(ui, 150, 200, 150, 250, 150, 350, 150, 400));
		assertEquals("", flings(ui, 130, 200, 120, 200, 110, 200, 100, 200));
		Natives.NexusTouchSimpleFlingEnable(false, 0, 0);
		assertEquals("", flings(ui, 300, 200, 250, 200, 150, 200, 100, 200));
		Natives.NexusTouchSetCheckGestureBuilder(false);
	}

	@Test
	public void customGestureNames() throws Exception {
		SkeletonLauncher a = launch(Robolectric.buildActivity(SkeletonLauncher.class)).get();
		View ui = NexusGLActivity.uiViewControll;
		GestureOverlayView overlay = (GestureOverlayView) a.findViewById(R.id.gestures);
		Field listeners = GestureOverlayView.class.getDeclaredField("mOnGesturePerformedListeners");
		listeners.setAccessible(true);
		Natives.NexusTouchSetShowGestureLine(true);
		Natives.NexusTouchGestureEnable(true);
		assertEquals(1, ((List<?>) listeners.get(overlay)).size());
		assertTrue(overlay.isGestureVisible());
		Natives.NexusTouchGestureEnable(false);
		assertEquals(0, ((List<?>) listeners.get(overlay)).size());
		assertFalse(overlay.isGestureVisible());

		Natives.NexusTouchSetCheckGestureBuilder(false);
		Natives.NexusTouchSetUseCustomeGesture(true);
		Natives.NexusTouchInitGestureName();
		assertNull(Natives.NexusTouchGestureName());
		stroke(ui, 50, 200, 120, 205, 200, 210, 250, 210);
		assertEquals("BALL_GT_LR", Natives.NexusTouchGestureName());
		stroke(ui, 150, 100, 150, 180, 155, 260);
		assertEquals("BALL_GT_TB", Natives.NexusTouchGestureName());
		float[] circle = new float[2 * 37];
		for (int i = 0; i <= 36; i++) {
			circle[2 * i] = 160 + 80 * (float) Math.sin(Math.PI * i / 18);
			circle[2 * i + 1] = 200 - 80 * (float) Math.cos(Math.PI * i / 18);
		}
		stroke(ui, circle);
		assertEquals("BALL_GT_SP", Natives.NexusTouchGestureName());
		Natives.NexusTouchInitGestureName();
		stroke(ui, 100, 100, 100, 100);
		stroke(ui, 105, 100, 105, 100);
		assertEquals("BALL_GT_ST", Natives.NexusTouchGestureName());
		Natives.NexusTouchInitGestureName();
		stroke(ui, 100, 100, 100, 100);
		BB_CustomeGesture._startDTapTime -= 2000; // the second tap comes two seconds later
		stroke(ui, 105, 100, 105, 100);
		assertNotEquals("BALL_GT_ST", Natives.NexusTouchGestureName());
		Natives.NexusTouchInitGestureName();
		// a closed square is no circle: its corners lie too far from the centre
		stroke(ui, 160, 140, 220, 140, 220, 170, 220, 200, 220, 230, 220, 260, 190, 260, 160, 260, 130, 260,
				100, 260, 100, 230, 100, 200, 100, 170, 100, 140, 130, 140, 160, 140);
		assertNotEquals("BALL_GT_SP", Natives.NexusTouchGestureName());
		Natives.NexusTouchSetUseCustomeGesture(false);
	}
}
