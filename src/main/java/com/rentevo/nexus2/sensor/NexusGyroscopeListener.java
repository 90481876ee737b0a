/*
 * Callback for gyroscope readings: timestamp and x, y, z values.
 */
package com.rentevo.nexus2.sensor;

public interface NexusGyroscopeListener {
	public void onGyroscopeChanged(long timestamp, float x, float y, float z);
}
