/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat (the served r7 jar
 * lacks the permission call): checkSelfPermission hands on to the platform's Context.checkSelfPermission.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		// This needs API 23. The library uses checkPermission, which works below that.
		return context.checkSelfPermission(permission);
	}
}
