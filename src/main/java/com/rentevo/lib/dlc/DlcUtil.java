package com.rentevo.lib.dlc;

import android.app.Activity;

import com.rentevo.circle.utils.GvUtils;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.download.FileDownUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloadable content for the native game: the download itself goes through FileDownUtil (the
 * same folders, progress UI and unzip as GetFileFromHttp); this class adds the checks that give the
 * Natives.DLC_RET_* codes, the server file's update time and the storage facts.
 */
public class DlcUtil {

	private static final int TIMEOUT_MS = 20000;
	/** FileDownThread's own room rule: three times the file size, or 2 MB when the size is unknown */
	private static final long UNKNOWN_SIZE_ROOM = 2048000;

	private static String mDlcPath;

	/** @return the Last-Modified time (ms) of the file at url, 0 when unknown or unreachable */
	public static long getListModified(String url) {
		HttpURLConnection con = null;
		try {
			con = open(url);
			// Any status but 200 counts as an unknown time.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return 0;
			// HttpURLConnection gives 0 when the server sends no Last-Modified header.
			return con.getLastModified();
		} catch (Exception e) {
			GvUtils.log("DlcUtil getListModified " + url + " failed: " + e);
			return 0;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Downloads url into dstPath/name (relative to FileDownUtil's folders; an absolute path under
	 * one of them is taken relative to it), extracting a zip.
	 *
	 * @return Natives.DLC_RET_SUCCESS, NOTCONNECTED (no network or server), NOTEXIST (no such
	 *         file), NOMEMORY (no room), UNZIPERROR or ERROR
	 */
	public static int GetDlcFileFromServer(Activity activity, String url, String dstPath, String name, int size,
			boolean progress) {
		// Checked before any request, so no network gives NOTCONNECTED without a connection
		// attempt.
		if (GvUtils.isNetAvailable(activity) < 0)
			return Natives.DLC_RET_NOTCONNECTED;

		HttpURLConnection con = null;
		try {
			con = open(url);
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND)
				return Natives.DLC_RET_NOTEXIST;
			if (code != HttpURLConnection.HTTP_OK)
				return Natives.DLC_RET_ERROR;
			// A size from the caller wins. Otherwise the HEAD reply's Content-Length is used,
			// which is -1 without that header, and then the 2 MB rule applies.
			if (size <= 0)
				size = con.getContentLength();
		} catch (Exception e) {
			GvUtils.log("DlcUtil GetDlcFileFromServer " + url + " failed: " + e);
			return Natives.DLC_RET_NOTCONNECTED;
		} finally {
			if (con != null)
				con.disconnect();
		}

		// The 3L makes the product a long, so a large int size cannot overflow. For example, size
		// 1,000,000 needs 3,000,000 bytes free.
		long room = size > 0 ? size * 3L : UNKNOWN_SIZE_ROOM;
		// NOMEMORY only when neither storage has room; one with enough room is enough.
		if (getAvailableExternalMemorySize() < room && getAvailableInternalMemorySize() < room)
			return Natives.DLC_RET_NOMEMORY;

		// A null or empty dstPath uses the folder from setDlcPath. If that is null too, "" is
		// used, which means FileDownUtil's base folder itself.
		String path = relativePath(activity, dstPath == null || dstPath.length() == 0 ? mDlcPath : dstPath);
		int ret = FileDownUtil.GetFileFromHttp(url, path, name, size, progress);
		GvUtils.log("DlcUtil GetDlcFileFromServer " + url + " -> " + ret);
		// Any positive result is success, and only ERROR_UNZIP_FAIL is told apart; every other
		// value is ERROR.
		if (ret > 0)
			return Natives.DLC_RET_SUCCESS;
		if (ret == FileDownUtil.ERROR_UNZIP_FAIL)
			return Natives.DLC_RET_UNZIPERROR;
		return Natives.DLC_RET_ERROR;
	}

	public static boolean isExternalStorageMounted() {
		return FileDownUtil.canUseExternalMemory();
	}

	public static long getAvailableExternalMemorySize() {
		return FileDownUtil.getExteranlMemoryAvailableSize();
	}

	public static long getAvailableInternalMemorySize() {
		return FileDownUtil.getAvailableInternalMemorySize();
	}

	/** FileDownUtil's external folder (ends with "/"). */
	public static String getExternalStorageFilePath(Activity activity) {
		return FileDownUtil.getSdCardFilePaht();
	}

	/** The app's internal files folder, ending with "/". */
	public static String getAbsolueFilePath(Activity activity) {
		return activity.getFilesDir().getAbsolutePath() + "/";
	}

	/** The folder a download goes to when the game gives none. */
	public static void setDlcPath(String path) {
		mDlcPath = path;
	}

	/** Deletes the folder and everything in it; a folder that does not exist counts as deleted. */
	public static boolean DeleteFolder(Activity activity, String path) {
		File folder = resolve(activity, path);
		if (!folder.exists())
			return true;
		deleteTree(folder);
		// Success is judged by whether the folder is gone, since deleteTree ignores single failed
		// deletes.
		return !folder.exists();
	}

	/** @return 1 when the folder was made, -1 when it already exists, 0 when it could not be made */
	public static int makeFolder(Activity activity, String path) {
		File folder = resolve(activity, path);
		// Any existing path gives -1, a plain file included.
		if (folder.exists())
			return -1;
		return folder.mkdirs() ? 1 : 0;
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		// HEAD fetches only the status and headers; the body is downloaded by FileDownUtil.
		con.setRequestMethod("HEAD");
		return con;
	}

	/** An absolute path as is; a relative one under the app's internal files folder. */
	private static File resolve(Activity activity, String path) {
		// path must not be null.
		if (path.startsWith("/"))
			return new File(path);
		return new File(getAbsolueFilePath(activity) + path);
	}

	/** FileDownUtil wants a folder relative to its sd card or internal folder, ending with "/". */
	private static String relativePath(Activity activity, String path) {
		if (path == null)
			return "";
		String[] bases = { getExternalStorageFilePath(activity), getAbsolueFilePath(activity) };
		for (String base : bases) {
			// The first matching base wins, external before internal. A path under neither is
			// passed on unchanged.
			if (path.startsWith(base)) {
				path = path.substring(base.length());
				break;
			}
		}
		// The trailing slash lets FileDownUtil append the name; "" stays "" for the base folder.
		if (path.length() > 0 && !path.endsWith("/"))
			path += "/";
		return path;
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		// Runs after the children are gone, because File.delete fails on a folder that is not
		// empty.
		file.delete();
	}
}
