/*
 * Drives the native sensor bridge through Robolectric's shadow SensorManager, feeding orientation,
 * accelerometer and gyroscope readings and checking what the Natives getters and the gyroscope
 * listener report. The first test launches the game activity with orientation and accelerometer
 * sensors registered, turns sensing on, and reads tilt direction, angles, increments, acceleration
 * direction and shake. It also switches the orientation type and sensing on and off between
 * readings. The second test initializes NexusSensorManager on the application context alone and
 * checks that gyroscope rates reach the callback unchanged.
 */
package com.rentevo.nexus2.sensor;

import static com.rentevo.nexus2.Natives.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.jt2012.ui.SkeletonUIControllerViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Tilt and shake from fed sensor events, read as the native game reads them. */
@RunWith(RobolectricTestRunner.class)
public class NexusSensorTest {

	/**
	 * Set in each test from the context that test uses; feed relies on it, so it must be assigned
	 * before the first feed call.
	 */
	private ShadowSensorManager sensors;
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/**
	 * Sends one synthetic event, with these values as its value array, to every listener
	 * registered on the shadow manager.
	 */
	private void feed(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
	}

	@Test
	public void tiltAndShakeFromSensorEvents() throws Exception {
		ActivityController<SkeletonLauncher> c = Robolectric.buildActivity(SkeletonLauncher.class);
		// Both sensors are added to the shadow manager before launch(c) runs.
		sensors = shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(orientation);
		sensors.addSensor(accelerometer);
		SkeletonUIControllerViewTest.launch(c);
		NexusSensorOrientationType(0);
		NexusSensorEnable(true);

		feed(orientation, 0, 30, 0);
		assertTrue(IsNexusSensorTopOrientation());
		assertFalse(IsNexusSensorBottomOrientation() || IsNexusSensorLeftOrientation() || IsNexusSensorRightOrientation());
		feed(orientation, 0, 10, -25);
		assertTrue(IsNexusSensorRightOrientation() && !IsNexusSensorTopOrientation());
		// For the reading (0, 10, -25) after (0, 30, 0), the expected X angle is 25 and Y angle is
		// -10, and the increments 25 and 20 equal the change in each value between the two
		// readings.
		assertArrayEquals(new int[] { 25, -10, 25, 20 },
				new int[] { GetNexusSensorXAngle(), GetNexusSensorYAngle(), GetNexusSensorXInc(), GetNexusSensorYInc() });
		// With type 1, the same pitch of 30 that read as top under type 0 is expected to read as
		// left.
		NexusSensorOrientationType(1);
		feed(orientation, 0, 30, 0);
		assertTrue(IsNexusSensorLeftOrientation());

		feed(accelerometer, 0, 5, 8);
		assertTrue(IsNexusSensorRightAcceleration());
		NexusSensorOrientationType(0);
		feed(accelerometer, 0, -5, 8);
		assertTrue(IsNexusSensorTopAcceleration() && !IsNexusSensorShakeDevice());
		feed(accelerometer, 30, 0, 9.8f);
		assertTrue(IsNexusSensorLeftAcceleration() && IsNexusSensorShakeDevice());
		// The second read of the shake flag is expected to be false, so reading it once clears it.
		assertFalse(IsNexusSensorShakeDevice());

		// With sensing off, the same strong reading must not set the shake flag.
		NexusSensorEnable(false);
		feed(accelerometer, 30, 0, 9.8f);
		assertFalse(IsNexusSensorShakeDevice());
	}

	@Test
	public void gyroscopeReadingsReachItsListener() {
		Context app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		sensors.addSensor(gyroscope);
		NexusSensorManager.InitializeNexusSensor(app, false, false, false, true);
		float[] rates = new float[3];
		NexusSensorManager.StartGyroscopeListener((time, x, y, z) -> {
			rates[0] = x;
			rates[1] = y;
			rates[2] = z;
		});
		feed(gyroscope, 0.5f, -1, 2);
		// A delta of 0 requires the listener to receive the fed values exactly.
		assertArrayEquals(new float[] { 0.5f, -1, 2 }, rates, 0);
		NexusSensorManager.StopGyroscopeListener();
	}
}
