package com.rentevo.nexus2.sensor;

/**
 * NexusSensorManager never calls a gyroscope listener (its event switch has no gyroscope case).
 */
public interface NexusGyroscopeListener {
}
