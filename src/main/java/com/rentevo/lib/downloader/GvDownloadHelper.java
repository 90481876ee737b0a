package com.rentevo.lib.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.rentevo.circle.utils.GvUtils;
import com.rentevo.lib.GvDrmActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The expansion file named by the config, kept in the app's internal files folder. When it is
 * already whole the caller goes on at once; otherwise it is downloaded with a progress dialog and
 * the terms activity is called back (GvDrmActivity.callGameActivitIntent), which then finds it whole.
 */
public class GvDownloadHelper {

	private static final int TIMEOUT_MS = 20000;

	private static GvDownloadHelper mInstance;

	private boolean downloading;

	public static GvDownloadHelper shared() {
		if (mInstance == null)
			mInstance = new GvDownloadHelper();
		return mInstance;
	}

	/**
	 * @return true when the file is already whole (size bytes, or any size when size is 0 or less);
	 *         false when a download was started (or is running), which calls back when done.
	 */
	public boolean downloadAdditionalFile(final Activity activity, final String url, final String name,
			final long size) {
		final File file = new File(activity.getFilesDir(), name);
		// With size 0 or less, any non-empty file counts as whole.
		if (file.exists() && (size > 0 ? file.length() == size : file.length() > 0))
			return true;
		// A call during a running download starts no second one; the running one calls back when
		// done.
		if (downloading)
			return false;
		downloading = true;

		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setMessage("Downloading additional data...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		// The dialog counts in KB so the max fits an int; size 10,485,760 gives max 10240. An
		// unknown size gives max 100 and progress stays 0.
		progress.setMax(size > 0 ? (int) (size / 1024) : 100);
		progress.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url, file, size, activity, progress);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared on the UI thread before the callbacks, so Retry can start a new
						// download.
						downloading = false;
						progress.dismiss();
						if (ok)
							callBack(activity);
						else
							showFailure(activity, url, name, size);
					}
				});
			}
		}).start();
		return false;
	}

	private boolean download(String url, File file, long size, Activity activity, final ProgressDialog progress) {
		// Data goes to name.part and is renamed only when complete, so a cut-off download never
		// passes the check in downloadAdditionalFile.
		File part = new File(file.getPath() + ".part");
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT_MS);
			con.setReadTimeout(TIMEOUT_MS);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastShown = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// The UI thread gets a post only when the whole-KB count changes; reads that stay
				// within the same KB post nothing.
				final int shown = size > 0 ? (int) (done / 1024) : 0;
				if (shown == lastShown)
					continue;
				lastShown = shown;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setProgress(shown);
					}
				});
			}
			out.close();
			in.close();
			// A wrong length, or an empty file when the size is unknown, fails and keeps the old
			// file untouched.
			if ((size > 0 && part.length() != size) || part.length() == 0)
				return false;
			return part.renameTo(file);
		} catch (Exception e) {
			GvUtils.log("GvDownloadHelper download " + url + " failed: " + e);
			return false;
		} finally {
			if (con != null)
				con.disconnect();
			// After a successful rename .part no longer exists; after a failure this removes the
			// partial data.
			part.delete();
		}
	}

	private void callBack(Activity activity) {
		// Only a GvDrmActivity is called back; any other activity gets no callback.
		if (activity instanceof GvDrmActivity)
			((GvDrmActivity) activity).callGameActivitIntent();
	}

	/** Retry downloads again; Exit closes the activity. */
	private void showFailure(final Activity activity, final String url, final String name, final long size) {
		new AlertDialog.Builder(activity).setTitle("Download failed")
				.setMessage("The additional data could not be downloaded.").setCancelable(false)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// true only when the file became whole meanwhile; otherwise a new download
						// has started and calls back by itself.
						if (downloadAdditionalFile(activity, url, name, size))
							callBack(activity);
					}
				}).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
