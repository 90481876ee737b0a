package com.rentevo.circle.profile;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rentevo.circle.utils.GvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user profile to the profile server. An answer {"result":"ok"} marks the profile saved
 * (MyPrefsFile "profiled"), so later launches send nothing. A failed request is only logged.
 */
public class GvProfileSender extends AsyncTask<String, Void, Boolean> {

	private static final String PROFILE_URL = "https://auth-api.example/auth/profile";

	private Context mContext;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	/**
	 * Gathers the profile (GvProfileData.makeProfileBundleData) and the device facts.
	 */
	public void setProfileData(Activity _activity) {
		mContext = _activity.getApplicationContext();
		mParams.clear();

		Bundle profile = GvProfileData.makeProfileBundleData();
		for (String key : profile.keySet()) {
			String value = profile.getString(key);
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
		if (mContext == null)
			return false;

		Map<String, String> params = new LinkedHashMap<String, String>(mParams);
		params.put("type", _type.length > 0 ? _type[0] : "");

		try {
			JSONObject answer = new JSONObject(post(PROFILE_URL, params));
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
		if (_saved != null && _saved) {
			GvProfileData.setProfileSaved(mContext, true);
		}
	}

	private static String post(String _url, Map<String, String> _params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : _params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}

		HttpsURLConnection conn = (HttpsURLConnection) new URL(_url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != 200)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				data.write(buf, 0, n);
			in.close();
			return data.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
