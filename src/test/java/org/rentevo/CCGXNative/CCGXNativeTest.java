/*
 * Exercises CCGXNative's static file, text, popup and vibration calls after the game activity is
 * set up, as the native game would call them. File checks cover a handle-based write and read with
 * end-of-file and closed-handle results, whole-file saves by both I/O paths, size, delete,
 * existence and directory creation under the root path. Text checks convert between EUC-KR and
 * UTF-8 and count and slice UTF-8 by characters.
 */
package org.rentevo.CCGXNative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rentevo.jt2012.global.SkeletonLauncher;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** CCGXNative as the native game calls it, on the launched game activity. */
@RunWith(RobolectricTestRunner.class)
public class CCGXNativeTest {

	private static final byte[] HELLO = "hello".getBytes();

	@Before
	public void setUp() {
		// Runs before each test, so every call below has a created, started and resumed activity
		// behind it.
		Robolectric.buildActivity(SkeletonLauncher.class).setup();
	}

	@Test
	public void fileHandlesAndSavesRoundTrip() {
		int handle = CCGXNative.ccgxOpenFile("h.bin", 0);
		assertEquals(5, CCGXNative.ccgxWriteFile(handle, HELLO));
		CCGXNative.ccgxCloseFile(handle);
		handle = CCGXNative.ccgxOpenFile("h.bin", 0);
		assertTrue(handle > 0);
		assertArrayEquals(HELLO, CCGXNative.ccgxReadFile(handle, 5));
		// Reading past the end returns null, and so does reading after the handle is closed.
		assertNull("past the end", CCGXNative.ccgxReadFile(handle, 1));
		CCGXNative.ccgxCloseFile(handle);
		assertNull("closed", CCGXNative.ccgxReadFile(handle, 1));

		for (boolean nio : new boolean[] { true, false }) {
			assertEquals(11, CCGXNative.ccgxSaveDataToFile("n.bin", "hello world".getBytes(), 0, nio));
			// The second save is shorter than the first, so a size of 5 shows that a save replaces
			// the whole file.
			assertEquals(5, CCGXNative.ccgxSaveDataToFile("n.bin", HELLO, 0, nio));
			assertEquals(5, CCGXNative.ccgxGetFileSize("n.bin", 0));
			assertArrayEquals(HELLO, CCGXNative.ccgxLoadDataFromFile("n.bin", 0, nio));
		}
		assertTrue(CCGXNative.ccgxDeleteFile("n.bin", 0));
		assertFalse(CCGXNative.ccgxIsFileExist("n.bin", 0));
		assertEquals(5, CCGXNative.ccgxSaveFile("s.bin", HELLO, 0));
		assertTrue(CCGXNative.ccgxMakeDirectory("dir", 0, 1));
		// The test expects a .nomedia directory inside the new dir when the last argument is 1.
		assertTrue(new File(CCGXNative.ccgxGetRootPath(0) + "dir/.nomedia").isDirectory());
	}

	@Test
	public void textConversionsPopupAndVibration() throws Exception {
		byte[] utf8 = "한글 ok".getBytes(StandardCharsets.UTF_8);
		byte[] euckr = "한글 ok".getBytes("EUC-KR");
		assertArrayEquals(utf8, CCGXNative.ccgxANSIToUTF8(euckr));
		assertArrayEquals(euckr, CCGXNative.ccgxUTF8ToANSI(utf8));
		assertEquals(5, CCGXNative.ccgxUTF8Length(utf8));
		// The characters of "한글 ok" are indexed 0 to 4, so a length of 5 is expected; the slice
		// expects 3 characters from index 1, giving "글 o".
		assertArrayEquals("글 o".getBytes(StandardCharsets.UTF_8), CCGXNative.ccgxUTF8SubStr(utf8, 3, 1));

		CCGXNative.ccgxShowPopup("saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		// Comes first because the assertion below reads CCGXNative.vibrator through its shadow.
		CCGXNative.ccgxInitVibrator();
		CCGXNative.ccgxVibrate(1.5f);
		// 1.5 seconds is expected to become a 1500 ms vibration.
		assertEquals(1500, shadowOf(CCGXNative.vibrator).getMilliseconds());
	}
}
