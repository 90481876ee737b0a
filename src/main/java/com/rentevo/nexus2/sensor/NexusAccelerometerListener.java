/*
 * Callback for accelerometer readings: timestamp and x, y, z values.
 */
package com.rentevo.nexus2.sensor;

public interface NexusAccelerometerListener {
	public void onAccelerationChanged(long timestamp, float x, float y, float z);
}
