package com.rentevo.circle.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.circle.manager.GvMessageManager;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvUtils;


import java.io.IOException;




import java.util.LinkedHashMap;
import java.util.Map;



import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push token handling: the token and the app version it was made for are kept in preferences
 * "GvGcm", with a flag telling whether the publisher's push server has it.
 */
public class GcmUtils {

	private static final String PREFS_NAME = "GvGcm";
	private static final String KEY_REG_ID = "registration_id";
	private static final String KEY_APP_VERSION = "appVersion";
	private static final String KEY_ON_SERVER = "registeredOnServer";
	private static final String KEY_DISABLE_TOAST = "disableToast";

	private static final String REGISTER_URL = "https://push-api.example/push/register";

	/**
	 * The stored token, or "" when none is stored or it was made for another app version.
	 */
	public static String getRegistrationId(Context _context) {
		SharedPreferences prefs = GvDataManager.shared().getSharedPreference(_context, PREFS_NAME);
		String regId = prefs.getString(KEY_REG_ID, "");
		if (regId.isEmpty())
			return "";
		// MIN_VALUE as the default means a token stored without a version never matches, even when
		// getAppVersion gives 0.
		if (prefs.getInt(KEY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(_context)) {
			GvUtils.log("|GCM app version changed: register again");
			return "";
		}
		return regId;
	}

	/**
	 * On a background thread: gets a token for the sender ids, stores it with the app version, sends
	 * it to the push server, then posts message 60 with the token.
	 */
	public static void registerInBackground(final Context _context, final String[] _senderIds) {
		// The thread keeps only the application context, so no activity is held while it runs.
		final Context context = _context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String regId;
				try {
					// On failure nothing is stored or sent, and no message 60 follows.
					regId = GoogleCloudMessaging.getInstance(context).register(_senderIds);
				} catch (IOException e) {
					GvUtils.log("|GCM register failed " + e);
					return;
				} catch (RuntimeException e) {
					GvUtils.log("|GCM register failed " + e);
					return;
				}

				GvUtils.log("|GCM registered " + regId);
				// Order matters: storing resets the server flag to false, and only then may the
				// post set it true. Swapped, a successful post would be undone.
				storeRegistrationId(context, regId);
				postToBackend(context, regId);
				GvMessageManager.shared().sendMessage(60, regId);
			}
		}, "GcmRegister").start();
	}

	public static boolean isRegisteredOnServer(Context _context) {
		return GvDataManager.shared().getSharedPreference(_context, PREFS_NAME).getBoolean(KEY_ON_SERVER, false);
	}

	/**
	 * Sends the token to the push server on a background thread; a success marks it registered.
	 */
	public static void sendRegistrationIdToBackend(Context _context, final String _regId) {
		final Context context = _context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				postToBackend(context, _regId);
			}
		}, "GcmSendToBackend").start();
	}

	/**
	 * True when toasts for received pushes are turned off (preference "disableToast" in "GvGcm").
	 */
	public static boolean isDisableToast(Context _context) {
		return GvDataManager.shared().getSharedPreference(_context, PREFS_NAME).getBoolean(KEY_DISABLE_TOAST, false);
	}

	private static void storeRegistrationId(Context _context, String _regId) {
		// The server flag is reset: a new token is not on the push server until postToBackend gets
		// "ok".
		GvDataManager.shared().getSharedPreferenceEditor(_context, PREFS_NAME)
				.putString(KEY_REG_ID, _regId)
				.putInt(KEY_APP_VERSION, getAppVersion(_context))
				.putBoolean(KEY_ON_SERVER, false)
				.commit();
	}

	private static int getAppVersion(Context _context) {
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the version is 0, which a token stored under 0 still matches.
			return 0;
		}
	}

	private static void postToBackend(Context _context, String _regId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("token", _regId);
		params.put("package", _context.getPackageName());
		params.put("app_ver", GvProfileData.getApp_ver());
		params.put("gid", "" + GvProfileData.getGid());
		params.put("android_id", GvUtils.getAndroidID(_context));
		params.put("platform", "android");

		try {
			JSONObject answer = new JSONObject(GvUtils.post(REGISTER_URL, params));
			// Any other answer, like any failure below, leaves the flag as it was.
			if ("ok".equals(answer.optString("result"))) {
				GvDataManager.shared().getSharedPreferenceEditor(_context, PREFS_NAME)
						.putBoolean(KEY_ON_SERVER, true).commit();
				GvUtils.log("|GCM token sent to server");
			}
		} catch (IOException e) {
			GvUtils.log("|GCM send to server failed " + e);
		} catch (JSONException e) {
			GvUtils.log("|GCM bad server answer " + e);
		} catch (RuntimeException e) {
			GvUtils.log("|GCM send to server failed " + e);
		}
	}
}
