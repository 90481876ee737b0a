/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics: only start(Context), which
 * SkeletonLauncher calls once in onCreate. Nothing is reported anywhere; the start is logged.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.d("Crashlytics", "start " + context.getPackageName());
	}
}
