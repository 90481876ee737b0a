/*
 * Gathers the profile on the UI thread in setProfileData, then on execute posts it together with a
 * "type" field through GvUtils.post and reads the JSON answer in the background. setProfileData
 * must run before execute, because doInBackground returns false while mContext is null. A true
 * result sets the "profiled" flag on the main thread in onPostExecute.
 */
package com.rentevo.circle.profile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rentevo.circle.utils.GvUtils;


import java.io.IOException;




import java.util.LinkedHashMap;
import java.util.Map;



import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user profile to the profile server. An answer {"result":"ok"} marks the profile saved
 * (MyPrefsFile "profiled"), so later launches send nothing. A failed request is only logged.
 */
public class GvProfileSender extends AsyncTask<String, Void, Boolean> {

	private static final String PROFILE_URL = "https://auth-api.example/auth/profile";

	/**
	 * This holds the application context, so the task keeps no reference to the activity.
	 */
	private Context mContext;
	/**
	 * LinkedHashMap keeps the insertion order: the profile keys first, then the device facts.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	/**
	 * Gathers the profile (GvProfileData.makeProfileBundleData) and the device facts.
	 */
	public void setProfileData(Activity _activity) {
		mContext = _activity.getApplicationContext();
		// Each call rebuilds the parameters from an empty map.
		mParams.clear();

		Bundle profile = GvProfileData.makeProfileBundleData();
		for (String key : profile.keySet()) {
			String value = profile.getString(key);
			// A null Bundle value becomes "", so the posted map holds no nulls.
			mParams.put(key, value == null ? "" : value);
		}

		mParams.put("android_id", GvUtils.getAndroidID(_activity));
		mParams.put("device_id", GvUtils.getDeviceID(_activity));
		mParams.put("phone", GvUtils.getPhoneNumber(_activity));
		mParams.put("model", GvUtils.getPhoneModel());
		mParams.put("os", GvUtils.getOsVersion());
		mParams.put("language", GvUtils.getLanguageCode());
		mParams.put("carrier", GvUtils.getCarrierName(_activity));
	}

	/**
	 * @param _type the profile type ("2" = game start)
	 */
	@Override
	protected Boolean doInBackground(String... _type) {
		// Without setProfileData there are no parameters to send, so the task ends false and
		// nothing is saved.
		if (mContext == null)
			return false;

		// The parameters are copied so that adding the type changes only this run and leaves
		// mParams as it was.
		Map<String, String> params = new LinkedHashMap<String, String>(mParams);
		// With no argument the type is sent as "".
		params.put("type", _type.length > 0 ? _type[0] : "");

		try {
			JSONObject answer = new JSONObject(GvUtils.post(PROFILE_URL, params));
			// Only an exact "ok" counts. A missing result reads as "", which gives false.
			return "ok".equals(answer.optString("result"));
		} catch (IOException e) {
			GvUtils.log("|GvProfileSender failed " + e);
		} catch (JSONException e) {
			GvUtils.log("|GvProfileSender bad answer " + e);
		} catch (RuntimeException e) {
			GvUtils.log("|GvProfileSender failed " + e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean _saved) {
		// The null check comes before unboxing, so a null result is treated as not saved.
		if (_saved != null && _saved) {
			GvProfileData.setProfileSaved(mContext, true);
		}
	}
}
