package com.rentevo.jt2012.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.rentevo.circle.view.GvViewController;

import com.rentevo.jt2012.global.R;
import com.rentevo.jt2012.global.SkeletonLauncher;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusGLRenderer;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.download.FileDownUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** UI states, text input, sound, haptics, touch and keys, as the native game drives them. */
@RunWith(RobolectricTestRunner.class)
public class SkeletonUIControllerViewTest {

	/** SkeletonLauncher created, started, resumed and laid out. */
	public static ActivityController<SkeletonLauncher> launch(ActivityController<SkeletonLauncher> c) {
		c.setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Calls a private static of Natives as the native game does. */
	public static Object natives(String name, Object... args) throws Exception {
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
			NexusGLRenderer.m_renderer.onDrawFrame(null);
		} finally {
			System.setOut(console);
		}
		StringBuilder lines = new StringBuilder();
		for (String line : out.toString().split("\n"))
			if (line.startsWith("[native] ") && !line.contains("NativeRender"))
				lines.append(line.substring(9)).append('\n');
		return lines.toString();
	}

	public static MotionEvent touch(long down, int action, float x, float y) {
		return MotionEvent.obtain(down, down + 10, action, x, y, 0);
	}

	private static SkeletonUIControllerView ui() {
		return (SkeletonUIControllerView) NexusGLActivity.uiViewControll;
	}

	private static void state(int status) throws Exception {
		natives("changeUIStatus", status);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachStateShowsItsUi() throws Exception {
		SkeletonLauncher a = launch(Robolectric.buildActivity(SkeletonLauncher.class)).get();
		View live = a.findViewById(R.id.buttonLive), progress = a.findViewById(R.id.progress_small);
		ui().fullTouch.setIsHidden(true);
		state(SkeletonUIControllerView.UI_STATUS_TITLE);
		assertFalse(ui().fullTouch.mIsHidden);

		Natives.showLoadingDialog();
		state(SkeletonUIControllerView.UI_STATUS_EDIT_MY_INPUT_VISIBLE);
		assertEquals(View.VISIBLE, SkeletonUIControllerView.textInput.getVisibility());
		assertTrue(SkeletonUIControllerView.textInput.isEnabled());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		InputMethodManager keyboard = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		state(SkeletonUIControllerView.UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE);
		assertEquals(View.INVISIBLE, SkeletonUIControllerView.textInput.getVisibility());
		assertEquals(View.VISIBLE, SkeletonUIControllerView.numberInput.getVisibility());

		state(SkeletonUIControllerView.UI_STATUS_HELP);
		assertEquals(View.INVISIBLE, SkeletonUIControllerView.numberInput.getVisibility());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertEquals(View.INVISIBLE, live.getVisibility());
		GiftData.isOfferwallEnabled = true;
		View offer = GvViewController.shared().getView(1);
		state(SkeletonUIControllerView.UI_STATUS_NEWS);
		assertEquals(View.VISIBLE, live.getVisibility());
		assertEquals(View.VISIBLE, offer.getVisibility());
		state(SkeletonUIControllerView.UI_STATUS_FULLTOUCH);
		GiftData.isOfferwallEnabled = false;
		assertEquals(View.INVISIBLE, live.getVisibility());
		assertEquals(View.INVISIBLE, offer.getVisibility());
		assertFalse(ui().fullTouch.mIsHidden);

		state(SkeletonUIControllerView.UI_STATUS_EXIT);
		assertTrue(a.isFinishing());
	}

	@Test
	public void inputRoundTripKeepsTheLengthLimit() throws Exception {
		launch(Robolectric.buildActivity(SkeletonLauncher.class));
		Natives.NexusSetMaxLengthTextInput(4);
		state(SkeletonUIControllerView.UI_STATUS_EDIT_MY_INPUT_VISIBLE);
		String lines = nativeLines(new Runnable() {
			public void run() {
				SkeletonUIControllerView.textInput.setText("가나다라마");
				SkeletonUIControllerView.textInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
			}
		});
		assertEquals("가나다라", ui().textInputed);
		assertEquals(View.INVISIBLE, SkeletonUIControllerView.textInput.getVisibility());
		assertTrue(lines, lines.contains("handleCletEvent(50, 0, 0, 0)"));
		assertEquals("가나다라", new String((byte[]) natives("getPlayerNameByte"), "KSC5601"));
		assertEquals(8, ((byte[]) natives("getPlayerNameByte")).length);
		natives("clearPlayerName");
		assertEquals("", ui().textInputed);
		Natives.NexusSetText("홍길동");
		ShadowLooper.idleMainLooper();
		assertEquals("홍길동", SkeletonUIControllerView.textInput.getText().toString());

		Natives.NexusSetMaxLengthNumberInput(3);
		state(SkeletonUIControllerView.UI_STATUS_EDIT_NUMBER_INPUT_VISIBLE);
		lines = nativeLines(new Runnable() {
			public void run() {
				SkeletonUIControllerView.numberInput.setText("12345");
				SkeletonUIControllerView.numberInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
			}
		});
		assertEquals("123", ui().numberInputed);
		assertTrue(lines, lines.contains("handleCletEvent(51, 0, 0, 0)"));
		assertEquals("123", new String((byte[]) natives("getPlayerNumberByte"), "KSC5601"));
		natives("clearNumber");
		assertEquals("", ui().numberInputed);
		Natives.NexusSetMaxLengthTextInput(0);
		Natives.NexusSetMaxLengthNumberInput(0);
	}

	@Test
	public void soundMappingAndHaptics() throws Exception {
		ActivityController<SkeletonLauncher> c = launch(Robolectric.buildActivity(SkeletonLauncher.class));
		final List<MediaPlayerInfo> players = new ArrayList<MediaPlayerInfo>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(new MediaPlayerInfo(player, shadow)));
		natives("OnSoundPlay", 3, 100, false);
		java.lang.reflect.Field pool = com.rentevo.nexus2.ui.NexusSound.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((android.media.SoundPool) pool.get(null)).wasResourcePlayed(R.raw.s000 + 3));
		natives("OnSoundPlay", 0, 50, true);
		MediaPlayerInfo music = players.get(players.size() - 1);
		assertEquals(R.raw.s000, music.shadow.getSourceResId());
		assertTrue(music.player.isPlaying() && music.player.isLooping());
		natives("OnSoundPlay", 0, 0, true);
		assertEquals(ShadowMediaPlayer.State.END, music.shadow.getState());

		File dir = new File(FileDownUtil.GetAbsolutPath());
		dir.mkdirs();
		File stored = new File(dir, "s062.ogg");
		new java.io.FileOutputStream(stored).close();
		natives("OnSoundPlay", 62, 50, false);
		music = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(stored.getAbsolutePath()), music.shadow.getDataSource());
		natives("OnSoundPlay", 63, 50, false);
		assertEquals(DataSource.toDataSource(stored.getAbsolutePath()), music.shadow.getDataSource());
		natives("stopAndroidSound");
		assertFalse(music.player.isPlaying());

		Vibrator vibrator = (Vibrator) c.get().getSystemService(Context.VIBRATOR_SERVICE);
		natives("OnVibrate", 30);
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		natives("vibrateAndroid", 40);
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
		Natives.initHapticVibrator();
		Natives.hapticVibrate(5);
		assertTrue(shadowOf(vibrator).isVibrating());
		c.pause();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	private static final class MediaPlayerInfo {
		final android.media.MediaPlayer player;
		final ShadowMediaPlayer shadow;

		MediaPlayerInfo(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
			this.player = player;
			this.shadow = shadow;
		}
	}

	@Test
	public void touchesAndKeysReachTheGame() throws Exception {
		final SkeletonLauncher a = launch(Robolectric.buildActivity(SkeletonLauncher.class)).get();
		final View ui = ui();
		final long t = SystemClock.uptimeMillis();
		int gx = NexusGLActivity.gameScreenWidth * 100 / ui.getWidth(), gy = NexusGLActivity.gameScreenHeight * 80 / ui.getHeight();
		String lines = nativeLines(new Runnable() {
			public void run() {
				ui.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 80));
				ui.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 100, 80));
				ui.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 100, 80));
			}
		});
		String at = gx + ", " + gy + ", 0)\n";
		assertEquals("handleCletEvent(23, " + at + "handleCletEvent(25, " + at + "handleCletEvent(24, " + at, lines);

		final View gl = a.findViewById(R.id.CCGXGLSurfaceView);
		lines = nativeLines(new Runnable() {
			public void run() {
				gl.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 10, 20));
				gl.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 11, 21));
				gl.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 12, 22));
				gl.dispatchTouchEvent(touch(t, MotionEvent.ACTION_CANCEL, 13, 23));
			}
		});
		assertEquals("ccgxNativeOnTouchBegin(0, 10.0, 20.0)\nccgxNativeOnTouchMove(0, 11.0, 21.0)\n"
				+ "ccgxNativeOnTouchEnd(0, 12.0, 22.0)\nccgxNativeOnTouchCancel(0, 13.0, 23.0)\n", lines);

		lines = nativeLines(new Runnable() {
			public void run() {
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
				a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
				a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
			}
		});
		assertEquals("handleCletEvent(2, " + NexusHal.MH_KEY_UP + ", 0, 0)\nhandleCletEvent(3, " + NexusHal.MH_KEY_UP
				+ ", 0, 0)\nhandleCletEvent(2, " + NexusHal.MH_KEY_5 + ", 0, 0)\nhandleCletEvent(2, "
				+ NexusHal.MH_KEY_INVALID + ", 0, 0)\nhandleCletEvent(2, -8, 0, 0)\nhandleCletEvent(2, -8, 0, 0)\n", lines);
		assertFalse(a.isFinishing());

		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
