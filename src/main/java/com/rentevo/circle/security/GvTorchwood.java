package com.rentevo.circle.security;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.manager.GvMessageManager;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvUtils;

import java.util.Locale;

/**
 * Looks for installed cheat tools named in the config's sCihEmbers. One found sends message 10 (the
 * warning that ends the process). CircleManager.pend is cleared when the check ends, whatever its
 * outcome, so later resumes check again.
 */
public class GvTorchwood extends AsyncTask<String, Void, String> {

	private final PackageManager mPackageManager;

	public GvTorchwood(Activity _activity) {
		// Only the PackageManager is kept, not the Activity.
		mPackageManager = _activity.getPackageManager();
	}

	/**
	 * @param _mode "ics" (first resume), "jellybeen" (later resumes) or "froyo" (airplane mode on)
	 * @return the package name of the tool found, or null
	 */
	@Override
	protected String doInBackground(String... _mode) {
		GvUtils.log("|GvTorchwood " + (_mode.length > 0 ? _mode[0] : ""));

		String embers = GvProfileData.getCihEmbers();
		// Without a list nothing is checked; an empty list finds nothing either.
		if (embers == null)
			return null;

		// Dots and underscores are kept because package names use them. For example,
		// ["com.a.x","com.b.y"] splits into "", "com.a.x" and "com.b.y".
		for (String name : embers.split("[^A-Za-z0-9._]+")) {
			if (name.length() == 0)
				continue;
			try {
				mPackageManager.getPackageInfo(name, 0);
				// The first installed name ends the search; the rest of the list is not checked.
				return name;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			} catch (RuntimeException e) {
				// Any other error skips this name and the loop goes on.
				GvUtils.log("|GvTorchwood check failed " + e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String _found) {
		if (_found != null) {
			String message;
			// This matches only when getLanguageCode returns the exact "ko_KR" form that
			// Locale.KOREA prints.
			if (GvUtils.getLanguageCode().equals(Locale.KOREA.toString())) {
				message = "\ubd80\uc815 \ud504\ub85c\uadf8\ub7a8(" + _found
						+ ")\uc774 \uc124\uce58\ub418\uc5b4 \uc788\uc5b4 \uac8c\uc784\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.";
			} else {
				message = "A cheating program (" + _found + ") is installed. The game will close.";
			}
			GvMessageManager.shared().sendMessage(10, message);
		}
		// This runs whether or not a tool was found, after any warning has been sent.
		CircleManager.shared().pend = false;
	}

	@Override
	protected void onCancelled() {
		// A cancelled task never reaches onPostExecute, so pend must be cleared here as well.
		CircleManager.shared().pend = false;
	}
}
