/*
 * Launches SkeletonLauncher with the server running. It then calls the renderer's surface-created,
 * surface-changed and draw-frame callbacks directly on the test thread, and walks the visible view
 * tree into indented lines. During the launch System.out is teed, so the console still shows
 * output while a copy is kept, and lines starting with "[native]" are picked from that copy. The
 * test prints the screen and those native lines, then asserts on the version text, the live
 * button, the GL view, the game-started flag, a set of native calls and the current activity.
 */
package com.rentevo.jt2012.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentevo.circle.CircleManager;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusGLRenderer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's start, as the README's start command runs it: SkeletonLauncher created, started,
 * resumed and laid out with the native and server stand-ins up, the renderer driven once as the GL
 * thread would, and the first screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void launchShowsTheFirstScreen() throws Exception {
		ServerStandIn.start();
		// System.out is swapped before the launch so every native line it prints is caught; the
		// finally block puts the console back even when an assertion inside the try fails.
		PrintStream console = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new TeeStream(console, captured), true));
		List<String> screen = new ArrayList<String>();
		ActivityController<SkeletonLauncher> controller;
		try {
			controller = Robolectric.buildActivity(SkeletonLauncher.class).setup();
			SkeletonLauncher activity = controller.get();
			// The renderer is read from a static that the GL view sets; null means the view never
			// made one.
			NexusGLRenderer renderer = NexusGLRenderer.m_renderer;
			assertNotNull("the GL view made its renderer", renderer);
			renderer.onSurfaceCreated(null, null);
			// The size passed comes from NexusGLActivity's display statics, so the renderer gets
			// the size the activity recorded.
			renderer.onSurfaceChanged(null, NexusGLActivity.displayWidth, NexusGLActivity.displayHeight);
			renderer.onDrawFrame(null);
			// Draining the main looper after the frame runs any UI work posted during it before
			// the tree is read.
			ShadowLooper.idleMainLooper();
			listShown(activity.getWindow().getDecorView(), "", screen);
		} finally {
			System.setOut(console);
		}
		System.out.println("=== First screen ===");
		for (String line : screen)
			System.out.println(line);
		System.out.println("=== Native stand-in ===");
		List<String> natives = new ArrayList<String>();
		for (String line : captured.toString("UTF-8").split("\n"))
			if (line.startsWith("[native]")) {
				natives.add(line);
				System.out.println(line);
			}

		String all = String.join("\n", screen);
		assertTrue(all, all.contains("versionTxt \"1.0.0\""));
		assertTrue(all, all.contains("buttonLive"));
		assertTrue(all, all.contains("CCGXGLSurfaceView"));
		assertTrue(CircleManager.shared().isGameStarted);
		String nativeLines = String.join("\n", natives);
		// Each expected call is matched as a substring, so calls with arguments are listed only up
		// to the open parenthesis.
		for (String call : new String[] { "ccgxNativeGetEGLConfiguration()", "NativeResumeClet()",
				"InitializeJNIGlobalRef()", "NativeInitDeviceInfo(", "NativeInitWithBufferSize(", "NativeRender()" })
			assertTrue(call + " in\n" + nativeLines, nativeLines.contains(call));
		assertEquals(CircleManager.shared().getCurrentActivity(), controller.get());
	}

	/**
	 * A view that is not shown is skipped together with its whole subtree, so hidden layouts add
	 * no lines; each level down adds two spaces of indent.
	 */
	private static void listShown(View view, String indent, List<String> out) {
		if (!view.isShown())
			return;
		String id = "";
		// Only positive ids are named; if the resource lookup throws, the line gets "#" plus the
		// number, e.g. an id of 42 gives " #42".
		if (view.getId() > 0) {
			try {
				id = " " + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = " #" + view.getId();
			}
		}
		// Buttons and other TextView subclasses also get their text in quotes, which is the form
		// the versionTxt "1.0.0" assertion looks for.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		out.add(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				listShown(group.getChildAt(i), indent + "  ", out);
		}
	}

	/** Writes to the console and keeps a copy. */
	private static final class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream first;
		private final java.io.OutputStream second;

		TeeStream(java.io.OutputStream first, java.io.OutputStream second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public void write(int b) throws java.io.IOException {
			first.write(b);
			second.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws java.io.IOException {
			first.write(b, off, len);
			second.write(b, off, len);
		}
	}
}
