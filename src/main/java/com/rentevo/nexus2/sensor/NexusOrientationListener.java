/*
 * Callback for orientation angles: azimuth, pitch and roll as floats.
 */
package com.rentevo.nexus2.sensor;

public interface NexusOrientationListener {
	public void onOrientationChanged(float azimuth, float pitch, float roll);
}
