/*
 * Stand-in for Immersion's haptics library com.immersion.uhl.Launcher: play(effect) runs a short
 * vibration on the platform Vibrator, longer for higher effect ids; stop() cancels it.
 */
package com.immersion.uhl;

import android.content.Context;
import android.os.Vibrator;

public class Launcher {

	private static final int BASE_MS = 20;
	private static final int STEP_MS = 10;
	private static final int STEPS = 10;

	private final Vibrator vibrator;

	public Launcher(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void play(int effectId) {
		if (vibrator == null)
			return;
		vibrator.cancel();
		vibrator.vibrate(BASE_MS + STEP_MS * Math.floorMod(effectId, STEPS));
	}

	public void stop() {
		if (vibrator != null)
			vibrator.cancel();
	}
}
