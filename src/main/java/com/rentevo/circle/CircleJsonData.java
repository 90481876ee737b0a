package com.rentevo.circle;

import com.rentevo.circle.utils.GvUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The circle configuration (assets/circleConfig.conf) read by key.
 * A missing key, or a text that is not JSON, gives 0 / false / null.
 */
public class CircleJsonData {

	private JSONObject mData;

	public CircleJsonData(String _json) {
		try {
			mData = new JSONObject(_json);
		} catch (JSONException e) {
			GvUtils.log("|CircleJsonData parse error " + e.getMessage());
			mData = new JSONObject();
		} catch (NullPointerException e) {
			mData = new JSONObject();
		}
	}

	public int getInt(String _key) {
		return mData.optInt(_key, 0);
	}

	public long getLong(String _key) {
		return mData.optLong(_key, 0);
	}

	public boolean getBoolean(String _key) {
		return mData.optBoolean(_key, false);
	}

	public String getString(String _key) {
		// optString would return a JSON null as the text "null", so that case returns null here
		// instead.
		if (!mData.has(_key) || mData.isNull(_key))
			return null;
		return mData.optString(_key, null);
	}

	/**
	 * The array under the key; an array written as a string ("[...]") is parsed. Anything else: null.
	 */
	public JSONArray getJSONArray(String _key) {
		JSONArray array = mData.optJSONArray(_key);
		// Only a string value is parsed; a number or an object under the key gives null.
		if (array == null && mData.opt(_key) instanceof String) {
			try {
				array = new JSONArray(mData.optString(_key));
			} catch (JSONException e) {
				array = null;
			}
		}
		return array;
	}
}
