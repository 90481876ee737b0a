package com.rentevo.circle;

import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvUtils;

import org.json.JSONArray;

/**
 * Static helpers for the circle configuration.
 */
public class CircleStatic {

	/**
	 * Turns the config's aDisableOptions into the bit mask that GvProfileData.setDisableOptions
	 * keeps: each entry is an option name ("OPT_GV_AUTH" or "GV_AUTH") or its number (the value of
	 * the GvProfileData.OPT_ constant). Unknown entries are skipped; null gives 0 (nothing disabled).
	 */
	public static int readCircleDisableOption(JSONArray _options) {
		int mask = 0;
		if (_options == null)
			return mask;

		for (int i = 0; i < _options.length(); i++) {
			Object item = _options.opt(i);
			int option = -1;
			if (item instanceof Number) {
				// A fractional number is cut down, e.g. 2.7 gives option 2.
				option = ((Number) item).intValue();
			} else if (item != null) {
				option = optionByName(item.toString().trim());
			}

			// Java masks the shift count, so 1 << 32 would equal 1. Only bits 0..31 are taken, and
			// -1 (an unknown name) is rejected here.
			if (option >= 0 && option < 32) {
				mask |= (1 << option);
			} else {
				GvUtils.log("|readCircleDisableOption unknown option " + item);
			}
		}
		return mask;
	}

	private static int optionByName(String _name) {
		// Only one "OPT_" prefix is stripped, and names are case-sensitive: "gv_auth" is unknown.
		String name = _name.startsWith("OPT_") ? _name.substring(4) : _name;
		if (name.equals("GV_AUTH"))
			return GvProfileData.OPT_GV_AUTH;
		if (name.equals("CIH_CHECK"))
			return GvProfileData.OPT_CIH_CHECK;
		if (name.equals("ROOTING_CHECK"))
			return GvProfileData.OPT_ROOTING_CHECK;
		if (name.equals("PHONE_NUMBER"))
			return GvProfileData.OPT_PHONE_NUMBER;
		if (name.equals("LOCAL_PUSH_MESSAGE"))
			return GvProfileData.OPT_LOCAL_PUSH_MESSAGE;
		if (name.equals("SERVER_PUSH_MESSAGE"))
			return GvProfileData.OPT_SERVER_PUSH_MESSAGE;
		return -1;
	}
}
