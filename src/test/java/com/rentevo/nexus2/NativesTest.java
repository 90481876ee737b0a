/*
 * Exercises the static entry points of Natives that the native game calls, under Robolectric with
 * a launched SkeletonLauncher and ServerStandIn serving the files the tests write into
 * target/server/files. Private entry points are reached through call, which picks a declared
 * method by name and argument count. Each test drives one area: slot saves and their migration
 * from preferences, HTTP download and unzip with progress dialogs, DLC return codes, the expansion
 * file download, main-looper timers and view visibility. It then checks the result on disk, in the
 * shown dialogs, in printed callback lines or in the views. setUp has to run first, since it
 * starts the server, fakes free space and builds the activity before any call.
 */
package com.rentevo.nexus2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.security.Base64Nexus2;
import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.ServerStandIn;
import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.lib.GvDrmActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** The native game's calls into Natives (private ones by reflection, as the game finds them). */
@RunWith(RobolectricTestRunner.class)
public class NativesTest {

	/**
	 * The tests download from this base the files that serve and the expansion test write into
	 * target/server/files.
	 */
	private static final String FILES = "https://files.example/files/";
	private SkeletonLauncher activity;

	@Before
	public void setUp() throws Exception {
		ServerStandIn.start();
		// mkdirs returns false when the folder already exists, which does no harm here.
		new File("target/server/files").mkdirs();
		// Gives the data directory 100000 blocks with 50000 free and available, so the download
		// space checks pass; the failure tests register 100 blocks with none free to force the
		// no-room codes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		activity = Robolectric.buildActivity(SkeletonLauncher.class).setup().get();
	}

	@Test
	public void gameDataSavesMigratesLoadsAndDeletes() throws Exception {
		// Stores a slot the older way, as a Base64Nexus2 string in the "gameSave" preferences,
		// with no file for it yet.
		SharedPreferences old = activity.getSharedPreferences("gameSave", 0);
		old.edit().putString("slot", Base64Nexus2.encode("old".getBytes())).commit();
		// isFileExist returns the byte length: 3 for "old" while the slot is only in the
		// preferences, and 0 once it is deleted.
		assertEquals(3, call("isFileExist", "slot"));
		// loadFile decodes the preference value and moves it into a file, so the key is gone
		// afterwards.
		assertArrayEquals("old".getBytes(), (byte[]) call("loadFile", "slot"));
		assertFalse("moved into a file", old.contains("slot"));
		// saveFile returns the count written, 5 for "newer", and replaces the migrated content.
		assertEquals(5, call("saveFile", "slot", "newer".getBytes()));
		assertArrayEquals("newer".getBytes(), (byte[]) call("loadFile", "slot"));
		assertEquals(1, call("deleteFile", "slot"));
		assertEquals(0, call("isFileExist", "slot"));

		// The save gets the folder without a trailing slash and the load gets it with one, so both
		// forms must reach the same file.
		String dir = activity.getFilesDir() + "/dlcdata"; // no separator at the end
		new File(dir).mkdirs();
		assertEquals(3, Natives.DLCSaveDataToFile(dir, "d.bin", "abc".getBytes()));
		assertArrayEquals("abc".getBytes(), Natives.DLCLoadDataFromFile(dir + "/", "d.bin"));
		// The files go, but the folder itself stays, as the check after it shows.
		assertTrue(Natives.deleteFolderRecursive(dir));
		assertEquals(0, Natives.DLCIsFileExist(dir, "d.bin"));
		assertTrue(new File(dir).isDirectory());

		// Besides bundled assets, isAssetExist also finds a file in getFilesDir and gives its
		// size, 3 for "xyz".
		assertTrue((Integer) call("isAssetExist", "circleConfig.conf") > 0);
		Files.write(new File(activity.getFilesDir(), "extra.dat").toPath(), "xyz".getBytes());
		assertEquals(3, call("isAssetExist", "extra.dat"));
		assertArrayEquals("xyz".getBytes(), (byte[]) call("readAssete", "extra.dat"));
		Files.write(new File(activity.getFilesDir(), "empty.dat").toPath(), new byte[0]);
		// The empty-file read runs on its own thread with a 10-second limit, so a read that never
		// returns fails the test instead of hanging it; the result must be a zero-length array.
		ExecutorService reader = Executors.newSingleThreadExecutor();
		assertEquals(0, ((byte[]) reader.submit(() -> call("readAssete", "empty.dat")).get(10, TimeUnit.SECONDS)).length);
		reader.shutdown();
	}

	@Test
	public void downloadExtractsZipAndReportsProgress() throws Exception {
		// GetFileFromHttp returns the downloaded byte count, which must equal the size of the zip
		// that serve wrote.
		byte[] zip = serve("pack.zip");
		assertEquals(zip.length, Natives.GetFileFromHttp(FILES + "pack.zip", "dl/", "pack.zip", 0, 1));
		// Runs the work posted to the main thread before the checks.
		ShadowLooper.idleMainLooper();
		File dl = new File(activity.getFilesDir(), "dl");
		assertEquals("hello", new String(Files.readAllBytes(new File(dl, "data/a.txt").toPath())));
		// The extraction leaves data/.nomedia as a directory, not a file.
		assertTrue(new File(dl, "data/.nomedia").isDirectory());
		assertFalse("archive removed", new File(dl, "pack.zip").exists());
		List<Dialog> shown = ShadowDialog.getShownDialogs(); // the download's dialog, then the unzip's
		// The last two shown dialogs are the download's and the unzip's; a max and a progress both
		// equal to the zip size mean the download reached its full length.
		ProgressDialog download = (ProgressDialog) shown.get(shown.size() - 2);
		ProgressDialog unzip = (ProgressDialog) shown.get(shown.size() - 1);
		assertEquals(zip.length, download.getMax());
		assertEquals(zip.length, download.getProgress());
		assertEquals("File Unzipping...", shadowOf(unzip).getMessage().toString());
		assertFalse(download.isShowing() || unzip.isShowing());
	}

	@Test
	public void downloadFailuresGiveCodes() throws Exception {
		// A file absent on the server gives -2.
		assertEquals(-2, Natives.GetFileFromHttp(FILES + "missing.zip", "dl/", "missing.zip", 0, 0));
		// While NexusGLActivity.mPause is true the download gives -1; the flag is reset straight
		// after, so the later calls are not refused.
		NexusGLActivity.mPause = true;
		assertEquals(-1, Natives.GetFileFromHttp(FILES + "pack.zip", "dl/", "pack.zip", 0, 0));
		NexusGLActivity.mPause = false;
		serve("pack.zip");
		// With 100 blocks and none free the call gives -1 and leaves no partial archive under dl/.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
		assertEquals("no room", -1, Natives.GetFileFromHttp(FILES + "pack.zip", "dl/", "pack.zip", 0, 0));
		assertFalse(new File(activity.getFilesDir(), "dl/pack.zip").exists());
	}

	@Test
	public void dlcDownloadGivesCodesAndUpdateTime() throws Exception {
		serve("dlc.zip");
		// DLCGetUpdateTime must return this exact millisecond value, so it reports the server
		// file's last-modified time.
		new File("target/server/files/dlc.zip").setLastModified(1600000000000L);
		assertEquals(1600000000000L, Natives.DLCGetUpdateTime(FILES + "dlc.zip"));
		// "dlc" is appended directly, so the internal media path is expected to end with a
		// separator.
		String dst = new String(Natives.DLCGetPathOfMediaType(Natives.MT_INTERNAL)) + "dlc";
		assertEquals(Natives.DLC_RET_SUCCESS, Natives.DLCDownloadFileAndUnZip(false, FILES + "dlc.zip", dst, "dlc.zip", 0));
		assertTrue(new File(dst, "data/a.txt").isFile());
		assertEquals(Natives.DLC_RET_NOTEXIST, Natives.DLCDownloadFileAndUnZip(false, FILES + "no.zip", dst, "no.zip", 0));
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
		// Even with the archive already extracted, no free space gives DLC_RET_NOMEMORY.
		assertEquals(Natives.DLC_RET_NOMEMORY, Natives.DLCDownloadFileAndUnZip(false, FILES + "dlc.zip", dst, "dlc.zip", 0));
	}

	@Test
	public void expansionFileIsDownloadedThenTheGameStarts() throws Exception {
		// Only the last of the 40000 bytes is non-zero, so a truncated or zero-filled copy fails
		// the comparison at the end.
		byte[] data = new byte[40000];
		data[39999] = 9;
		Files.write(new File("target/server/files/exp.obb").toPath(), data);
		GvProfileData.setGvExpansionData(activity, GvProfileData.getGid(), "exp.obb", data.length);
		final GvDrmActivity drm = Robolectric.buildActivity(GvDrmActivity.class).setup().get();
		drm.callGameActivitIntent();
		// The download runs asynchronously: the activity is not finishing yet, and waitFor polls
		// until it is.
		assertFalse(drm.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drm.isFinishing();
			}
		});
		assertArrayEquals(data, Files.readAllBytes(new File(drm.getFilesDir(), "exp.obb").toPath()));
	}

	@Test
	public void timersCallTheGameBackAfterTheirTime() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Callbacks into the game appear as printed lines, so stdout is captured; the finally
		// block restores it even when a call throws.
		System.setOut(new PrintStream(out, true));
		try {
			// call tells the two forms apart by argument count: 2 for the plain callback, 3 for
			// the one with a timestamp.
			call("OnAsyncTimerSet", 500, 7);
			call("OnAsyncTimerSet", 1000, 8, 1234);
			// At 499 ms neither timer has fired; the marker is printed, and 501 ms more (1000 ms
			// in total) fire both, so the regex requires the marker before callback 7, and
			// callback 7 before callback 8.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
			System.out.println("-- 499 ms");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(501));
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString(), out.toString().matches("(?s).*-- 499 ms.*NativeAsyncTimerCallBack\\(7\\).*"
				+ "NativeAsyncTimerCallBackTimeStemp\\(8, 1234\\).*"));
	}

	@Test
	public void inquiryButtonsLoadingAndTitleShowAndHide() throws Exception {
		Natives.showInquiryButtons();
		Natives.showLoadingDialog();
		call("hideTitleComponent");
		// The show and hide calls take effect only once the main looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, SkeletonLauncher.inquiryButton1.getVisibility());
		assertEquals(View.VISIBLE, SkeletonLauncher.inquiryButton2.getVisibility());
		assertTrue(SkeletonLauncher.inquiryButton1.isShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_small).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.versionTxt).getVisibility());
		// The second inquiry button opens a VIEW intent whose data ends in mode=privacy.
		SkeletonLauncher.inquiryButton2.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getDataString().endsWith("mode=privacy"));
		Natives.hideInquiryButtons();
		Natives.hideLoadingDialog();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, SkeletonLauncher.inquiryButton1.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_small).getVisibility());
	}

	/**
	 * Scans every declared method, private ones included, and invokes the first one with the given
	 * name and parameter count, passing null as the target since the methods are static. Boxed
	 * arguments are unboxed by invoke. With two overloads of the same count, the choice follows
	 * getDeclaredMethods order, which is unspecified. NoSuchMethodException is thrown when nothing
	 * matches.
	 */
	static Object call(String name, Object... args) throws Exception {
		for (Method m : Natives.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** Puts a zip (a folder entry, a file in it, a top file) in the server stand-in's folder. */
	private static byte[] serve(String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The zip holds the directory entry "data/", "data/a.txt" with "hello" and "top.txt" with
		// "top". Closing the stream writes the central directory; taking the bytes before that
		// would give an incomplete archive.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("data/"));
			zip.putNextEntry(new ZipEntry("data/a.txt"));
			zip.write("hello".getBytes());
			zip.putNextEntry(new ZipEntry("top.txt"));
			zip.write("top".getBytes());
		}
		Files.write(new File("target/server/files", name).toPath(), bytes.toByteArray());
		return bytes.toByteArray();
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds, running the main looper each round so
	 * posted work can move on; the final assert fails if the condition is still false.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.call());
	}
}
