package com.rentevo.circle.profile;

import android.content.Context;
import android.os.AsyncTask;

import com.rentevo.circle.manager.GvMessageManager;
import com.rentevo.circle.utils.GvUtils;


import java.io.IOException;




import java.util.LinkedHashMap;
import java.util.Map;



import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the auth server at every game start whether this game and device may go on.
 * Answer: {"code":0|10|11|12, "message":"...", "termsVersion":seconds}. Code 10 (block), 11 and 12
 * (warnings) go to CircleManager's handler; terms newer than the stored auth time reset the state
 * to AUTH_NEED_CONFIRM, so the next launch shows the terms again. A failed request changes nothing.
 */
public class GvCheckAuth extends AsyncTask<Context, Void, JSONObject> {

	private static final String CHECK_URL = "https://auth-api.example/auth/check";

	private Context mContext;

	@Override
	protected JSONObject doInBackground(Context... _contexts) {
		// Without a context nothing is asked, and onPostExecute gets null.
		if (_contexts.length == 0 || _contexts[0] == null)
			return null;
		// Kept for onPostExecute, which reads and resets the auth state.
		mContext = _contexts[0];

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("gid", "" + GvProfileData.getGid());
		params.put("company", "" + GvProfileData.getCompany());
		params.put("sale_cd", "" + GvProfileData.getSale_cd());
		params.put("app_ver", GvProfileData.getApp_ver());
		params.put("android_id", GvUtils.getAndroidID(mContext));
		params.put("carrier", GvUtils.getCarrierName(mContext));
		params.put("language", GvUtils.getLanguageCode());
		params.put("auth_state", "" + GvProfileData.getAuthConfrimState(mContext));
		params.put("auth_time", "" + GvProfileData.getCurrentAuthTime(mContext));

		try {
			return new JSONObject(GvUtils.post(CHECK_URL, params));
		} catch (IOException e) {
			GvUtils.log("|GvCheckAuth failed " + e);
		} catch (JSONException e) {
			GvUtils.log("|GvCheckAuth bad answer " + e);
		} catch (RuntimeException e) {
			GvUtils.log("|GvCheckAuth failed " + e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject _answer) {
		if (_answer == null)
			return;

		long termsVersion = _answer.optLong("termsVersion", 0);
		// Only a confirmed state is reset, and a missing termsVersion is 0, never newer. E.g. auth
		// time 1000 and termsVersion 1200 ask for confirmation again.
		if (GvProfileData.getAuthConfrimState(mContext) == GvProfileData.AUTH_CONFIRMED
				&& termsVersion > GvProfileData.getCurrentAuthTime(mContext)) {
			GvUtils.log("|GvCheckAuth new terms " + termsVersion + ": confirm again");
			GvProfileData.setNeedAuthConfirm(mContext, GvProfileData.AUTH_NEED_CONFIRM);
		}

		int code = _answer.optInt("code", 0);
		// The code is used as the message what; 0 and any other code send nothing.
		if (code == 10 || code == 11 || code == 12) {
			// A missing message is sent as "".
			GvMessageManager.shared().sendMessage(code, _answer.optString("message", ""));
		}
	}
}
