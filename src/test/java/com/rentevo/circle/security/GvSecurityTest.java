package com.rentevo.circle.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentevo.nexus2.Natives;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both root checks as the native game asks them (Natives.getFileUp / getDLRollingOut). */
@RunWith(RobolectricTestRunner.class)
public class GvSecurityTest {

	@Test
	public void rootChecksFindSuOnlyWhereAnSuInstallPutsIt() throws Exception {
		// SU_PATHS is a shared static array; the copy restores it in finally for later tests.
		String[] places = GvSecurity.SU_PATHS.clone();
		File dir = Files.createTempDirectory("su-places").toFile();
		File su = new File(dir, "su");
		try {
			// Every place points to the temp file, so only its presence decides both checks.
			Arrays.fill(GvSecurity.SU_PATHS, su.getPath());
			// this machine's own su (on its PATH) is no Android su place
			assertFalse(Natives.getFileUp());
			assertFalse(Natives.getDLRollingOut());
			// Once the file exists and is executable, both checks report it.
			assertTrue(su.createNewFile() && su.setExecutable(true));
			assertTrue(Natives.getFileUp());
			assertTrue(Natives.getDLRollingOut());
		} finally {
			System.arraycopy(places, 0, GvSecurity.SU_PATHS, 0, places.length);
			su.delete();
			dir.delete();
		}
	}
}
