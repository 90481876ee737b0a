/*
 * Gives the library's preference files by name, each opened in private mode, and keeps the user's
 * push consent flag in the "GvCircle" file through the same editor helper.
 */
package com.rentevo.circle.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference access for the circle library.
 */
public class GvDataManager {

	private static final String PREFS_NAME = "GvCircle";
	private static final String KEY_ACCEPT_C2DM = "userAcceptC2dm";

	private static GvDataManager myInstance;

	/**
	 * Creates the one instance on the first call and returns that same instance afterwards.
	 */
	public static GvDataManager shared() {
		if (myInstance == null) {
			myInstance = new GvDataManager();
		}
		return myInstance;
	}

	public SharedPreferences getSharedPreference(Context _context, String _name) {
		return _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor getSharedPreferenceEditor(Context _context, String _name) {
		return getSharedPreference(_context, _name).edit();
	}

	public void setUserAcceptC2dm(Context _context, boolean _accept) {
		// commit writes the flag before returning, so a read right after sees it.
		getSharedPreferenceEditor(_context, PREFS_NAME).putBoolean(KEY_ACCEPT_C2DM, _accept).commit();
	}

	/**
	 * Pushes count as accepted until the user refused them.
	 */
	public boolean isUserAcceptC2dm(Context _context) {
		return getSharedPreference(_context, PREFS_NAME).getBoolean(KEY_ACCEPT_C2DM, true);
	}
}
