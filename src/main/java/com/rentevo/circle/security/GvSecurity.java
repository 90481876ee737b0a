package com.rentevo.circle.security;

import android.app.Activity;

import com.rentevo.circle.utils.GvUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Root and tamper checks.
 */
public class GvSecurity {

	/* the places an su install leaves its files on Android (package-private: tests point it at a temp folder) */
	static final String[] SU_PATHS = {
		"/system/bin/su",
		"/system/xbin/su",
		"/sbin/su",
		"/system/sd/xbin/su",
		"/system/bin/failsafe/su",
		"/data/local/su",
		"/data/local/bin/su",
		"/data/local/xbin/su",
		"/su/bin/su",
		"/system/app/Superuser.apk"
	};

	/**
	 * True when an su binary (or Superuser.apk) is found in Android's usual places.
	 */
	public static boolean isFileDL() {
		// The first path that exists ends the search.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				GvUtils.log("|isFileDL found " + path);
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the system finds an su command at run time: "which su" answers a path, searching
	 * the folders of SU_PATHS (as an su install puts them on the PATH of an Android shell).
	 */
	public static boolean isDLRuntime() {
		// This builds the PATH from the parent folder of each entry, e.g.
		// "/system/bin:/system/xbin:/sbin:...:/system/app". Listing a folder twice does no harm.
		StringBuilder path = new StringBuilder();
		for (String place : SU_PATHS) {
			if (path.length() > 0)
				path.append(':');
			path.append(new File(place).getParent());
		}

		Process process = null;
		try {
			// The child's environment holds only this PATH, so which searches just these folders
			// and not the app's own PATH.
			process = Runtime.getRuntime().exec(new String[] { "which", "su" }, new String[] { "PATH=" + path });
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Only the first line is read. Any non-blank output counts as found, and readLine
			// waits until which prints a line or exits.
			String line = in.readLine();
			in.close();
			return line != null && line.trim().length() > 0;
		} catch (IOException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		} finally {
			// The child is destroyed on every path out, including after an exception.
			if (process != null)
				process.destroy();
		}
	}

	/**
	 * Time (ms since 1970) of the APK's classes.dex entry; 0 when it cannot be read.
	 */
	public static long getZoneEntry(Activity _activity) {
		if (_activity == null)
			return 0;

		ZipFile zf = null;
		try {
			zf = new ZipFile(_activity.getPackageCodePath());
			ZipEntry ze = zf.getEntry("classes.dex");
			if (ze == null)
				return 0;
			long time = ze.getTime();
			GvUtils.log("|getZoneEntry " + GvUtils.getTimeStemp(time));
			// getTime gives -1 when the time is unknown, so callers get 0 both for an unknown time
			// and for a read error.
			return time < 0 ? 0 : time;
		} catch (Exception e) {
			return 0;
		} finally {
			// A close failure is ignored because the return value is already decided.
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
