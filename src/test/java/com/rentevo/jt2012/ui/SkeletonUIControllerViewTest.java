/*
 * Tests SkeletonUIControllerView by calling Natives' private statics reflectively, as the native
 * game would, and checking views, the soft keyboard, sound players, the vibrator and the native
 * callback lines. launch sets up the activity, drains the looper and draws one frame. nativeLines
 * runs a step with System.out captured, drains, draws again and keeps the "[native] " lines other
 * than render calls, with the prefix cut. State changes go through changeUIStatus followed by a
 * drain. The offerwall flag and the input length limits are statics, so the tests set them back
 * before ending.
 */
package com.rentevo.jt2012.ui;

import static com.rentevo.jt2012.ui.SkeletonUIControllerView.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.*;
import android.os.Vibrator;
import android.view.*;
import android.view.inputmethod.*;

import com.rentevo.circle.view.GvViewController;
import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.nexus2.*;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.download.FileDownUtil;
import com.rentevo.nexus2.ui.NexusSound;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** UI states, text input, sound, haptics, touch and keys, as the native game drives them. */
@RunWith(RobolectricTestRunner.class)
public class SkeletonUIControllerViewTest {

	/** SkeletonLauncher created, started, resumed and laid out; events left queued by earlier tests drawn. */
	public static ActivityController<SkeletonLauncher> launch(ActivityController<SkeletonLauncher> c) {
		c.setup();
		ShadowLooper.idleMainLooper();
		NexusGLRenderer.m_renderer.onDrawFrame(null);
		return c;
	}

	/** Calls a private static of Natives as the native game does. */
	static Object natives(String name, Object... args) throws Exception {
		// Matches by name and argument count only, so the first declared method with that count is
		// used; invoke unboxes Integer and Boolean arguments to int and boolean parameters.
		for (Method m : Natives.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** Runs the step, idles the UI and draws a frame; gives the native stand-in's lines. */
	public static String nativeLines(Runnable step) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			step.run();
			ShadowLooper.idleMainLooper();
			// Drawing a frame after the step delivers events the UI queued for the native side, so
			// their lines land in the capture.
			NexusGLRenderer.m_renderer.onDrawFrame(null);
		} finally {
			System.setOut(console);
		}
		String lines = "";
		for (String line : out.toString().split("\n"))
			if (line.startsWith("[native] ") && !line.contains("NativeRender"))
				lines += line.substring(9) + "\n";
		return lines;
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, x, y, 0));
	}

	private static void key(SkeletonLauncher a, int action, int code, int repeat) {
		a.dispatchKeyEvent(new KeyEvent(0, 0, action, code, repeat));
	}

	private static SkeletonUIControllerView ui() {
		return (SkeletonUIControllerView) NexusGLActivity.uiViewControll;
	}

	/**
	 * Draining after changeUIStatus lets the UI thread apply the new state before the test checks
	 * views.
	 */
	private static void state(int status) throws Exception {
		natives("changeUIStatus", status);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachStateShowsItsUi() throws Exception {
		SkeletonLauncher a = launch(Robolectric.buildActivity(SkeletonLauncher.class)).get();
		View live = a.findViewById(R.id.buttonLive), offer = GvViewController.shared().getView(1);
		InputMethodManager keyboard = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// fullTouch is hidden first so the test can see the title state un-hide it.
		ui().fullTouch.setIsHidden(true);
		state(UI_STATUS_TITLE);
		assertFalse(ui().fullTouch.mIsHidden);

		// A loading dialog is shown first so the test can check that entering text input hides the
		// small progress view.
		Natives.showLoadingDialog();
		state(UI_STATUS_EDIT_MY_INPUT_VISIBLE);
		assertTrue(textInput.isShown() && textInput.isEnabled() && shadowOf(keyboard).isSoftInputVisible());
		assertFalse(a.findViewById(R.id.progress_small).isShown());
		state(UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE);
		assertTrue(!textInput.isShown() && numberInput.isShown());

		state(UI_STATUS_HELP);
		assertFalse(numberInput.isShown() || shadowOf(keyboard).isSoftInputVisible() || live.isShown());
		// The offerwall flag is set before the news state so the offer view shows; it is cleared
		// after the full-touch state, which hides both views.
		GiftData.isOfferwallEnabled = true;
		state(UI_STATUS_NEWS);
		assertTrue(live.isShown() && offer.isShown());
		state(UI_STATUS_FULLTOUCH);
		GiftData.isOfferwallEnabled = false;
		assertFalse(live.isShown() || offer.isShown() || ui().fullTouch.mIsHidden);

		state(UI_STATUS_EXIT);
		assertTrue(a.isFinishing());
	}

	@Test
	public void inputRoundTripKeepsTheLengthLimit() throws Exception {
		launch(Robolectric.buildActivity(SkeletonLauncher.class));
		// With a limit of 4, the five-character entry "가나다라마" is cut to its first four, "가나다라".
		Natives.NexusSetMaxLengthTextInput(4);
		state(UI_STATUS_EDIT_MY_INPUT_VISIBLE);
		String lines = nativeLines(() -> {
			textInput.setText("가나다라마");
			textInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		});
		assertEquals("가나다라", ui().textInputed);
		assertFalse(textInput.isShown());
		// Done on the text field sends event 50 to the native side; the number field sends 51.
		assertEquals("handleCletEvent(50, 0, 0, 0)\n", lines);
		// getPlayerNameByte returns the kept text as KSC5601 bytes.
		assertArrayEquals("가나다라".getBytes("KSC5601"), (byte[]) natives("getPlayerNameByte"));
		natives("clearPlayerName");
		assertEquals("", ui().textInputed);
		Natives.NexusSetText("홍길동");
		ShadowLooper.idleMainLooper();
		assertEquals("홍길동", textInput.getText().toString());

		// With a limit of 3, "12345" is cut to "123".
		Natives.NexusSetMaxLengthNumberInput(3);
		state(UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE);
		lines = nativeLines(() -> {
			numberInput.setText("12345");
			numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		});
		assertEquals("handleCletEvent(51, 0, 0, 0)\n", lines);
		assertEquals("123", new String((byte[]) natives("getPlayerNumberByte"), "KSC5601"));
		natives("clearNumber");
		assertEquals("", ui().numberInputed);
		// Both limits are set back to 0 because they are static and would carry into later tests.
		Natives.NexusSetMaxLengthTextInput(0);
		Natives.NexusSetMaxLengthNumberInput(0);
	}

	@Test
	public void soundMappingAndHaptics() throws Exception {
		ActivityController<SkeletonLauncher> c = launch(Robolectric.buildActivity(SkeletonLauncher.class));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every created player gets a fixed 1000 ms duration and is recorded, so the last one in
		// the list is the player just made.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		natives("OnSoundPlay", 3, 100, false);
		Field pool = NexusSound.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// Sound 3 played without looping goes to the SoundPool, whose resource is R.raw.s000 plus
		// the sound number.
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.s000 + 3));
		// A looping sound plays through a MediaPlayer; the same sound played again at volume 0
		// ends that player.
		natives("OnSoundPlay", 0, 50, true);
		MediaPlayer music = players.get(players.size() - 1);
		assertEquals(R.raw.s000, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying() && music.isLooping());
		natives("OnSoundPlay", 0, 0, true);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

		// An empty s062.ogg in the download path makes sound 62 play from that file instead of
		// from a resource.
		File stored = new File(FileDownUtil.GetAbsolutPath(), "s062.ogg");
		stored.getParentFile().mkdirs();
		stored.createNewFile();
		natives("OnSoundPlay", 62, 50, false);
		music = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(stored.getAbsolutePath()), shadowOf(music).getDataSource());
		natives("stopAndroidSound");
		assertFalse(music.isPlaying());

		Vibrator vibrator = (Vibrator) c.get().getSystemService(Context.VIBRATOR_SERVICE);
		natives("OnVibrate", 30);
		// Each vibrate call replaces the last recorded duration: 30, then 40.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		natives("vibrateAndroid", 40);
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
		// initHapticVibrator is called before hapticVibrate, and pausing the activity stops the
		// vibration it started.
		Natives.initHapticVibrator();
		Natives.hapticVibrate(5);
		assertTrue(shadowOf(vibrator).isVibrating());
		c.pause();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void touchesAndKeysReachTheGame() throws Exception {
		SkeletonLauncher a = launch(Robolectric.buildActivity(SkeletonLauncher.class)).get();
		View ui = ui(), gl = a.findViewById(R.id.CCGXGLSurfaceView);
		// The expected point scales view pixels to the game screen with integer division; e.g. a
		// 480-wide game screen and a 960-wide view turn x = 100 into 50.
		String at = NexusGLActivity.gameScreenWidth * 100 / ui.getWidth() + ", "
				+ NexusGLActivity.gameScreenHeight * 80 / ui.getHeight() + ", 0)\n";
		// Touches on the controller view reach the game as event 23 for down, 25 for move and 24
		// for up, each with the scaled point.
		assertEquals("handleCletEvent(23, " + at + "handleCletEvent(25, " + at + "handleCletEvent(24, " + at,
				nativeLines(() -> {
					touch(ui, MotionEvent.ACTION_DOWN, 100, 80);
					touch(ui, MotionEvent.ACTION_MOVE, 100, 80);
					touch(ui, MotionEvent.ACTION_UP, 100, 80);
				}));
		// On the GL view each action maps to its own ccgx touch callback, with pointer 0 and the
		// raw coordinates.
		assertEquals("ccgxNativeOnTouchBegin(0, 10.0, 20.0)\nccgxNativeOnTouchMove(0, 11.0, 21.0)\n"
				+ "ccgxNativeOnTouchEnd(0, 12.0, 22.0)\nccgxNativeOnTouchCancel(0, 13.0, 23.0)\n", nativeLines(() -> {
					touch(gl, MotionEvent.ACTION_DOWN, 10, 20);
					touch(gl, MotionEvent.ACTION_MOVE, 11, 21);
					touch(gl, MotionEvent.ACTION_UP, 12, 22);
					touch(gl, MotionEvent.ACTION_CANCEL, 13, 23);
				}));
		// NexusHal: MH_KEY_UP -1, MH_KEY_5 0x35, Back: MH_KEY_INVALID 0 once, then -8 from the activity
		assertEquals("handleCletEvent(2, -1, 0, 0)\nhandleCletEvent(3, -1, 0, 0)\nhandleCletEvent(2, 53, 0, 0)\n"
				+ "handleCletEvent(2, 0, 0, 0)\nhandleCletEvent(2, -8, 0, 0)\nhandleCletEvent(2, -8, 0, 0)\n", nativeLines(() -> {
					key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0);
					key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 0);
					key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5, 0);
					key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
					key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1);
				}));
		// Back is handed to the game, so the activity does not finish.
		assertFalse(a.isFinishing());

		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Each volume key moves the music stream by one step: 5 up to 6, then down twice to 4.
		key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
