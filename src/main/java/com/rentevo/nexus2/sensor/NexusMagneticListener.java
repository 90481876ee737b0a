/*
 * Callback for magnetic field readings along x, y, z, without timestamp.
 */
package com.rentevo.nexus2.sensor;

public interface NexusMagneticListener {
	public void onMagneticChanged(float x, float y, float z);
}
