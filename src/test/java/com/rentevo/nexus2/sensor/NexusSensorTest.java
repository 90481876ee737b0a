package com.rentevo.nexus2.sensor;

import static com.rentevo.jt2012.ui.SkeletonUIControllerViewTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.nexus2.Natives;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Tilt and shake from fed sensor events, read as the native game reads them. */
@RunWith(RobolectricTestRunner.class)
public class NexusSensorTest {

	private ShadowSensorManager sensors;
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private void feed(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
	}

	@Test
	public void tiltAndShakeFromSensorEvents() throws Exception {
		ActivityController<SkeletonLauncher> c = Robolectric.buildActivity(SkeletonLauncher.class);
		sensors = shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(orientation);
		sensors.addSensor(accelerometer);
		launch(c);
		Natives.NexusSensorOrientationType(0);
		Natives.NexusSensorEnable(true);

		feed(orientation, 0, 30, 0);
		assertTrue(Natives.IsNexusSensorTopOrientation());
		assertFalse(Natives.IsNexusSensorBottomOrientation() || Natives.IsNexusSensorLeftOrientation()
				|| Natives.IsNexusSensorRightOrientation());
		feed(orientation, 0, 10, -25);
		assertTrue(Natives.IsNexusSensorRightOrientation());
		assertFalse(Natives.IsNexusSensorTopOrientation());
		assertEquals(25, Natives.GetNexusSensorXAngle());
		assertEquals(-10, Natives.GetNexusSensorYAngle());
		assertEquals(25, Natives.GetNexusSensorXInc());
		assertEquals(20, Natives.GetNexusSensorYInc());
		Natives.NexusSensorOrientationType(1);
		feed(orientation, 0, 30, 0);
		assertTrue(Natives.IsNexusSensorLeftOrientation());

		feed(accelerometer, 0, 5, 8);
		assertTrue(Natives.IsNexusSensorRightAcceleration());
		Natives.NexusSensorOrientationType(0);
		feed(accelerometer, 0, 5, 8);
		assertTrue(Natives.IsNexusSensorBottomAcceleration());
		assertFalse(Natives.IsNexusSensorShakeDevice());
		feed(accelerometer, 30, 0, 9.8f);
		assertTrue(Natives.IsNexusSensorLeftAcceleration());
		assertTrue(Natives.IsNexusSensorShakeDevice());
		assertFalse(Natives.IsNexusSensorShakeDevice());

		Natives.NexusSensorEnable(false);
		feed(accelerometer, 30, 0, 9.8f);
		assertFalse(Natives.IsNexusSensorShakeDevice());
	}
}
