package com.rentevo.circle.gcm;

/**
 * Told when the push token was registered (message 60).
 */
public interface GcmListener {

	/**
	 * Called after the token is stored; the push server may still not have it.
	 */
	public void onCircleGcmRegistered(String _registrationId);
}
