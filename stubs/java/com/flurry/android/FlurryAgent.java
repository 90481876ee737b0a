/*
 * Stand-in for Flurry analytics' com.flurry.android.FlurryAgent: the session start/end, log switch
 * and event calls that SkeletonLauncher and NexusGLActivity make. Nothing leaves the device; each
 * call is kept in a small in-memory record (last 100 lines) and logged when logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	private static final int MAX_RECORDS = 100;
	private static final List<String> records = new ArrayList<String>();
	private static boolean logEnabled = true;
	private static String apiKey;

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		record("session start " + key);
	}

	public static void onEndSession(Context context) {
		record("session end " + apiKey);
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void logEvent(String event) {
		record("event " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		record("event " + event + " " + params);
	}

	private static synchronized void record(String line) {
		if (records.size() >= MAX_RECORDS)
			records.remove(0);
		records.add(line);
		if (logEnabled)
			Log.d("FlurryAgent", line);
	}
}
