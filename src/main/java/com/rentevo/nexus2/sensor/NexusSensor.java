package com.rentevo.nexus2.sensor;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * Tilt and shake for the native game, from the orientation sensor and the accelerometer through
 * NexusSensorManager. Angles and tilts are given in screen terms: x grows to the right, y grows
 * downward, so a negative x angle means the left side is lower and a negative y angle the top.
 */
public class NexusSensor implements NexusOrientationListener, NexusAccelerometerListener {

	private static final int ORIENTATION_TYPE_PORTRAIT = 0;
	private static final int ORIENTATION_TYPE_LANDSCAPE = 1;

	/** Tilt in degrees past which the device counts as tilted to a side. */
	private static final int ORIENTATION_TILT_DEGREES = 20;
	/** Gravity along a screen axis (m/s^2) past which the device counts as tilted to a side. */
	private static final float ACCELERATION_TILT = 3.0f;
	/** Acceleration, in multiples of gravity, that counts as a shake. */
	private static final float SHAKE_G_FORCE = 2.5f;

	private int orientationType = ORIENTATION_TYPE_PORTRAIT;

	/**
	 * These are written on the sensor callback thread and read by the game, hence volatile. Each
	 * field is read on its own.
	 */
	private volatile int xAngle, yAngle;
	private volatile int xInc, yInc;
	private volatile float accX, accY;
	private volatile boolean isShaken = false;

	public NexusSensor(Context context) {
		NexusSensorManager.InitializeNexusSensor(context, true, false, true, false);
	}

	public void NexusSensorEnable(boolean b) {
		if (b) {
			NexusSensorManager.StartOrientationListener(this);
			NexusSensorManager.StartAccelerometerListener(this);
		} else {
			NexusSensorManager.StopOrientationListener();
			NexusSensorManager.StopAccelerometerListener();
		}
	}

	/** 0 portrait, 1 landscape (the device turned a quarter to the left). */
	public void InitNexusSensorOrientationType(int type) {
		orientationType = type;
	}

	// Orientation: pitch grows as the device top goes down, roll as its left side goes down.
	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
		int newX, newY;
		// Landscape swaps the axes. Pitch 30 (the device top, now the screen's left, down 30°)
		// gives xAngle -30, so IsLeftOrientaion holds.
		if (orientationType == ORIENTATION_TYPE_LANDSCAPE) {
			// The int cast truncates toward zero, so 20.9 becomes 20 and does not pass the 20°
			// threshold.
			newX = (int) -pitch;
			newY = (int) roll;
		} else {
			newX = (int) -roll;
			newY = (int) -pitch;
		}
		// Increments are taken before the angles change. Since the angles start at 0, the first
		// reading's increment is its whole angle.
		xInc = newX - xAngle;
		yInc = newY - yAngle;
		xAngle = newX;
		yAngle = newY;
	}

	// Accelerometer: x grows as the device's left side goes down, y as its bottom goes down.
	@Override
	public void onAccelerationChanged(long timestamp, float x, float y, float z) {
		if (orientationType == ORIENTATION_TYPE_LANDSCAPE) {
			accX = y;
			accY = x;
		} else {
			accX = -x;
			accY = y;
		}
		// The magnitude uses the raw axes, so orientation has no effect. A device at rest reads
		// about 1 g, and 24.5 m/s^2 is 2.5 g, which is not yet a shake.
		float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// The flag stays true until IsShakeDevice reads it, so several shakes between reads count
		// as one.
		if (gForce > SHAKE_G_FORCE)
			isShaken = true;
	}

	public boolean IsTopOrientaion() {
		return yAngle < -ORIENTATION_TILT_DEGREES;
	}

	public boolean IsBottomOrientaion() {
		return yAngle > ORIENTATION_TILT_DEGREES;
	}

	public boolean IsLeftOrientaion() {
		return xAngle < -ORIENTATION_TILT_DEGREES;
	}

	public boolean IsRightOrientaion() {
		return xAngle > ORIENTATION_TILT_DEGREES;
	}

	/** Change of the x angle between the last two readings. */
	public int GetOrientationXInc() {
		return xInc;
	}

	public int GetOrientationYInc() {
		return yInc;
	}

	public int GetOrientationXAngle() {
		return xAngle;
	}

	public int GetOrientationYAngle() {
		return yAngle;
	}

	/** true once after a shake: asking clears it. */
	public boolean IsShakeDevice() {
		boolean shaken = isShaken;
		isShaken = false;
		return shaken;
	}

	public boolean IsTopAcceleration() {
		return accY < -ACCELERATION_TILT;
	}

	public boolean IsBottomAcceleration() {
		return accY > ACCELERATION_TILT;
	}

	public boolean IsLeftAcceleration() {
		return accX < -ACCELERATION_TILT;
	}

	public boolean IsRightAcceleration() {
		return accX > ACCELERATION_TILT;
	}
}
