/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging: register
 * answers a registration token made from the sender ids (no Google server is asked).
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		// This gives a new object on each call, while the library keeps one instance.
		return new GoogleCloudMessaging();
	}

	/**
	 * "stub-token-" followed by the sender ids joined with '-'. No sender id: IllegalArgumentException,
	 * as the real call throws.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		return "stub-token-" + String.join("-", senderIds);
	}
}
