/*
 * Holds the circle config in static fields that the whole process shares, turns them into a Bundle
 * of strings for the profile post, and reads and writes the auth and terms state in a
 * SharedPreferences file obtained through GvDataManager. The config setters must run before
 * makeProfileBundleData, or it sends the defaults (0, null, or "1.0.0" for the app version). Each
 * preference accessor needs a Context and commits its write at once, so the stored state is on
 * disk when the call returns.
 */
package com.rentevo.circle.profile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rentevo.circle.manager.GvDataManager;

import org.json.JSONArray;

/**
 * Static store of the circle profile (set from the circle config by CircleManager) and the auth
 * state, which lives in preferences file "MyPrefsFile".
 */
public class GvProfileData {

	/* auth state, "auth_need_confirm" in MyPrefsFile */
	public static final int AUTH_FIRST = 0;
	/**
	 * These ints are stored under KEY_AUTH_STATE; getAuthConfrimState reads AUTH_FIRST when
	 * nothing was ever stored.
	 */
	public static final int AUTH_NEED_CONFIRM = 1;
	public static final int AUTH_CONFIRMED = 2;

	/* options the config can disable: bit numbers of the mask kept by setDisableOptions */
	public static final int OPT_GV_AUTH = 0;
	/**
	 * These are bit positions, not mask values: isDisabled tests 1 << option, so OPT_ROOTING_CHECK
	 * (2) is mask bit 4.
	 */
	public static final int OPT_CIH_CHECK = 1;
	public static final int OPT_ROOTING_CHECK = 2;
	public static final int OPT_PHONE_NUMBER = 3;
	public static final int OPT_LOCAL_PUSH_MESSAGE = 4;
	public static final int OPT_SERVER_PUSH_MESSAGE = 5;

	private static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * This key holds one of the AUTH_ ints, not a boolean.
	 */
	private static final String KEY_AUTH_STATE = "auth_need_confirm";
	private static final String KEY_PROFILED = "profiled";
	/**
	 * This key holds the last confirmation time as a long in seconds, not a version.
	 */
	private static final String KEY_AUTH_TIME = "current_auth_version";
	private static final String KEY_TERMS_ACCEPTED = "terms_accepted";

	/* expansion (OBB) files are served from here */
	private static final String EXPANSION_BASE_URL = "https://files.example/files/";

	/**
	 * Until a setter runs, these hold Java defaults (0, false, null) and makeProfileBundleData
	 * sends those.
	 */
	private static byte corporationCode;
	private static int membershipCode;
	private static String componentName;
	private static int gid;
	private static int company;
	private static byte sale_cd;
	private static String flurryApiKey;
	private static boolean usingNetworkEncryption;
	private static boolean needToCheckSIM;
	private static boolean useTestServer;
	private static String cihEmbers;
	private static byte serverType;
	private static int pushServiceType;
	/**
	 * This starts as an empty array, and setGcmSenderIds only stores an empty or filled array, so
	 * getGcmSenderIds never returns null.
	 */
	private static String[] gcmSenderIds = new String[0];
	private static byte circleMode;
	private static int disableOptions;
	private static String cpiAppKey;
	/**
	 * This default is sent when setApp_ver is never called.
	 */
	private static String app_ver = "1.0.0";
	private static String sktAID;
	private static String ktAID;
	private static String ktCID;
	private static String lguAppID;
	private static String lguARMID;
	private static byte is_RParam;

	private static String gvNewsParam;
	private static String gvEventParam;
	private static String c2dmCallbackUrl;

	/**
	 * These stay null or 0 until setGvExpansionData runs.
	 */
	private static String expansionUrl;
	private static String expansionFileName;
	private static long expansionFileSize;

	/*=============================================================================
	| config values
	=============================================================================*/

	public static void setCorporationCode(byte _code) {
		corporationCode = _code;
	}

	public static void setMembershipCode(int _code) {
		membershipCode = _code;
	}

	public static void setComponentName(String _name) {
		componentName = _name;
	}

	public static void setGid(int _gid) {
		gid = _gid;
	}

	public static int getGid() {
		return gid;
	}

	public static void setCompany(int _company) {
		company = _company;
	}

	public static int getCompany() {
		return company;
	}

	public static void setSale_cd(byte _saleCd) {
		sale_cd = _saleCd;
	}

	public static byte getSale_cd() {
		return sale_cd;
	}

	public static void setFlurryApiKey(String _key) {
		flurryApiKey = _key;
	}

	public static String getFlurryApiKey() {
		return flurryApiKey;
	}

	public static void setUsingNetworkEncryption(boolean _on) {
		usingNetworkEncryption = _on;
	}

	public static void setNeedToCheckSIM(boolean _on) {
		needToCheckSIM = _on;
	}

	public static void setUseTestServer(boolean _on) {
		useTestServer = _on;
	}

	public static boolean isTestServer() {
		return useTestServer;
	}

	/**
	 * Package names of cheat tools, separated by any character that is not part of a package name
	 * (commas, spaces, or written as a JSON array text).
	 */
	public static void setCihEmbers(String _embers) {
		cihEmbers = _embers;
	}

	public static String getCihEmbers() {
		return cihEmbers;
	}

	public static void setServerType(byte _type) {
		serverType = _type;
	}

	public static void setPushServiceType(int _type) {
		pushServiceType = _type;
	}

	/**
	 * Keeps the config's sGcmSenderId array as strings; null keeps none.
	 */
	public static void setGcmSenderIds(JSONArray _ids) {
		// A missing config array is kept as no ids rather than as null.
		if (_ids == null) {
			gcmSenderIds = new String[0];
			return;
		}
		// The length follows the JSON array, so entry i here matches entry i of the config;
		// optString falls back to "" for an entry it cannot give.
		String[] ids = new String[_ids.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = _ids.optString(i, "");
		}
		// The field is replaced only after the loop, so a reader sees either the old array or the
		// full new one.
		gcmSenderIds = ids;
	}

	public static String[] getGcmSenderIds() {
		// This returns the stored array itself, so a caller that writes into it changes the kept
		// ids.
		return gcmSenderIds;
	}

	public static void setCircleMode(byte _mode) {
		circleMode = _mode;
	}

	public static int getCircleMode() {
		return circleMode;
	}

	/**
	 * The mask made by CircleStatic.readCircleDisableOption: bit OPT_x set = option x disabled.
	 */
	public static void setDisableOptions(int _mask) {
		disableOptions = _mask;
	}

	public static boolean isDisabled(int _option) {
		// For example, mask 36 (bits 5 and 2) gives isDisabled(OPT_ROOTING_CHECK) = 36 & 4 = 4,
		// which is true, and isDisabled(OPT_PHONE_NUMBER) = 36 & 8 = 0, which is false.
		return (disableOptions & (1 << _option)) != 0;
	}

	public static void setCpiAppKey(String _key) {
		cpiAppKey = _key;
	}

	public static String getCpiAppKey() {
		return cpiAppKey;
	}

	public static void setApp_ver(String _ver) {
		app_ver = _ver;
	}

	public static String getApp_ver() {
		return app_ver;
	}

	public static void setSktAID(String _id) {
		sktAID = _id;
	}

	public static void setKtAID(String _id) {
		ktAID = _id;
	}

	public static void setKtCID(String _id) {
		ktCID = _id;
	}

	public static void setLguAppID(String _id) {
		lguAppID = _id;
	}

	public static void setLguARMID(String _id) {
		lguARMID = _id;
	}

	/**
	 * 1 when the system gave su at run time (GvSecurity.isDLRuntime), else 0.
	 */
	public static void setIs_RParam(byte _param) {
		is_RParam = _param;
	}

	/*=============================================================================
	| launch parameters (push / news intent extras)
	=============================================================================*/

	public static void setGvNewsParam(String _param) {
		gvNewsParam = _param;
	}

	public static void setGvEventParam(String _param) {
		gvEventParam = _param;
	}

	public static void setC2dmCallbackUrl(String _url) {
		c2dmCallbackUrl = _url;
	}

	/*=============================================================================
	| expansion file
	=============================================================================*/

	/**
	 * The expansion file named by the config: served by the file server under its name.
	 */
	public static void setGvExpansionData(Activity _activity, int _gid, String _fileName, long _fileSize) {
		// The URL is the base plus the name exactly as given, so a name such as main.obb gives
		// EXPANSION_BASE_URL + "main.obb".
		expansionFileName = _fileName;
		expansionFileSize = _fileSize;
		expansionUrl = EXPANSION_BASE_URL + _fileName;
	}

	public static String getExpansionUrl() {
		return expansionUrl;
	}

	public static String getExpansionFileName() {
		return expansionFileName;
	}

	public static long getExpansionFileSize() {
		return expansionFileSize;
	}

	/*=============================================================================
	| profile
	=============================================================================*/

	/**
	 * Builds the profile that GvProfileSender posts, from the values set above.
	 */
	public static Bundle makeProfileBundleData() {
		// Every value is stored as a string. Numbers use "" + value, so a byte keeps its sign
		// (sale_cd -1 gives "-1"). Booleans become "1" or "0".
		Bundle b = new Bundle();
		b.putString("gid", "" + gid);
		b.putString("company", "" + company);
		b.putString("sale_cd", "" + sale_cd);
		b.putString("corporation_cd", "" + corporationCode);
		b.putString("membership_cd", "" + membershipCode);
		// String fields that were never set are put as null; GvProfileSender turns those into "".
		b.putString("component", componentName);
		b.putString("app_ver", app_ver);
		b.putString("server_type", "" + serverType);
		b.putString("push_type", "" + pushServiceType);
		b.putString("circle_mode", "" + circleMode);
		b.putString("net_encrypt", usingNetworkEncryption ? "1" : "0");
		b.putString("check_sim", needToCheckSIM ? "1" : "0");
		b.putString("r_param", "" + is_RParam);
		b.putString("skt_aid", sktAID);
		b.putString("kt_aid", ktAID);
		b.putString("kt_cid", ktCID);
		b.putString("lgu_app_id", lguAppID);
		b.putString("lgu_arm_id", lguARMID);
		b.putString("news_param", gvNewsParam);
		b.putString("event_param", gvEventParam);
		b.putString("callback_url", c2dmCallbackUrl);
		return b;
	}

	/*=============================================================================
	| auth state (MyPrefsFile)
	=============================================================================*/

	private static SharedPreferences prefs(Context _context) {
		// Every auth accessor goes through this, so all of them read and write the same file.
		return GvDataManager.shared().getSharedPreference(_context, PREFS_NAME);
	}

	public static int getAuthConfrimState(Context _context) {
		// A first launch has no stored value and reads AUTH_FIRST.
		return prefs(_context).getInt(KEY_AUTH_STATE, AUTH_FIRST);
	}

	public static void setNeedAuthConfirm(Context _context, int _state) {
		// commit writes synchronously on the calling thread; DrmView calls this from onCertified
		// on the UI thread.
		prefs(_context).edit().putInt(KEY_AUTH_STATE, _state).commit();
	}

	/**
	 * Seconds since 1970 of the last auth confirmation (0 when never confirmed).
	 */
	public static void setCurrentAuthTime(Context _context, long _seconds) {
		// The time is in seconds: DrmView passes System.currentTimeMillis() / 1000.
		prefs(_context).edit().putLong(KEY_AUTH_TIME, _seconds).commit();
	}

	public static long getCurrentAuthTime(Context _context) {
		// 0 means no confirmation was ever stored.
		return prefs(_context).getLong(KEY_AUTH_TIME, 0);
	}

	public static boolean isProfileSaved(Context _context) {
		// false until GvProfileSender gets an "ok" answer.
		return prefs(_context).getBoolean(KEY_PROFILED, false);
	}

	public static void setProfileSaved(Context _context, boolean _saved) {
		prefs(_context).edit().putBoolean(KEY_PROFILED, _saved).commit();
	}

	/**
	 * 1 once the terms were accepted, else 0.
	 */
	public static int isTermsAccepted(Context _context) {
		// The value is stored as an int, not a boolean. setTermsAccepted only ever writes 1, so
		// nothing here sets it back to 0.
		return prefs(_context).getInt(KEY_TERMS_ACCEPTED, 0);
	}

	public static void setTermsAccepted(Context _context) {
		prefs(_context).edit().putInt(KEY_TERMS_ACCEPTED, 1).commit();
	}
}
