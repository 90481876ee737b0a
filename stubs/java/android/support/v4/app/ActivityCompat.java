/*
 * Stand-in for the support library's android.support.v4.app.ActivityCompat (the served r7 jar lacks
 * the permission call): requestPermissions hands on to the platform's Activity.requestPermissions.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// This always makes the platform call. The library instead answers by itself below API 23.
		activity.requestPermissions(permissions, requestCode);
	}
}
