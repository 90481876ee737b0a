/*
 * Plays the game's sound through shared static state: one SoundPool for short effects, one
 * MediaPlayer for music, and a volume used by both. initSounds must run first, because it builds
 * the pool, loads effect ids 1 to 20 into sampleIds and stores the Context that playSound needs.
 * playSFXSound plays a loaded sample and records its stream id so stopAllSound can stop it later.
 * playSound and playSoundFromStorage each release the current music before creating the next
 * player, so at most one music track exists at a time. Every public method except Vibrator is
 * synchronized on the class.
 */
package com.rentevo.nexus2.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.rentevo.jt2012.global.R;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.download.FileDownUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Sound of the game: effects 1..20 from a SoundPool (raw resource SFX_RES_BASE + id, as
 * SkeletonUIControllerView.OnSoundPlay counts), music from one MediaPlayer, downloaded sounds from
 * FileDownUtil's two folders, and the vibrator. A sound that is missing is skipped quietly.
 */
public class NexusSound {

	private static final String TAG = "NexusSound";

	/**
	 * Effect id n is loaded from resource id SFX_RES_BASE + n, so id 3 comes from SFX_RES_BASE +
	 * 3. No effect is loaded for id 0, because loading starts at SFX_FIRST.
	 */
	private static final int SFX_RES_BASE = R.raw.s000;
	private static final int SFX_FIRST = 1;
	private static final int SFX_LAST = 20;
	/**
	 * This is the top of setVolume's integer scale, and it maps to a gain of 1.0f.
	 */
	private static final int MAX_VOLUME = 10;
	/**
	 * Only this many of the most recent effect stream ids are kept, and only those can be stopped
	 * by stopAllSound.
	 */
	private static final int MAX_KEPT_STREAMS = 16;
	// Downloaded sounds are named like the raw ones: "s" and the three-digit id, e.g. s061.ogg.
	private static final String[] STORAGE_EXTENSIONS = { ".ogg", ".mp3", ".wav" };

	/**
	 * This is null until initSounds runs. While it is null, playSound does nothing and Vibrator
	 * uses the activity instead.
	 */
	private static Context mContext;
	private static SoundPool soundPool;
	/**
	 * Maps each effect id to its SoundPool sample id. An id that failed to load has no entry and
	 * reads back as 0.
	 */
	private static final SparseIntArray sampleIds = new SparseIntArray();
	/**
	 * Holds stream ids in the order they were played, oldest first.
	 */
	private static final ArrayList<Integer> streamIds = new ArrayList<Integer>();
	private static MediaPlayer musicPlayer;
	/**
	 * A gain from 0.0f to 1.0f that applies to both music and effects.
	 */
	private static float volume = 1.0f;

	public static synchronized void initSounds(Context _context, int _streams) {
		mContext = _context;
		// The old pool's samples and streams become meaningless once it is released, so both maps
		// are cleared along with it.
		if (soundPool != null)
			soundPool.release();
		sampleIds.clear();
		streamIds.clear();
		soundPool = new SoundPool.Builder().setMaxStreams(_streams).build();

		for (int id = SFX_FIRST; id <= SFX_LAST; id++) {
			try {
				// A missing resource throws Resources.NotFoundException, which is a
				// RuntimeException. The id is then left unmapped, so the count logged below
				// includes only the effects that loaded.
				sampleIds.put(id, soundPool.load(mContext, SFX_RES_BASE + id, 1));
			} catch (RuntimeException e) {
				// no such effect in this build
			}
		}
		Log.d(TAG, "initSounds " + sampleIds.size() + " effects");
	}

	public static synchronized void playSFXSound(int _id) {
		if (soundPool == null)
			return;
		int sampleId = sampleIds.get(_id, 0);
		if (sampleId == 0) {
			Log.d(TAG, "no effect " + _id);
			return;
		}
		// The arguments mean: the same gain on the left and right channels, priority 1, no loop,
		// and normal rate.
		int streamId = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
		// play returns 0 when no stream started, and such ids are never recorded.
		if (streamId != 0) {
			streamIds.add(streamId);
			// only the latest streams can still be playing
			if (streamIds.size() > MAX_KEPT_STREAMS)
				streamIds.remove(0);
		}
	}

	public static synchronized void playSound(int _resId, boolean _loop) {
		if (mContext == null)
			return;
		// The old music stops before creation is attempted, so if the resource fails to load,
		// silence follows.
		stopBGMSound();
		try {
			musicPlayer = MediaPlayer.create(mContext, _resId);
		} catch (RuntimeException e) {
			musicPlayer = null;
		}
		if (musicPlayer == null) {
			Log.d(TAG, "no sound " + _resId);
			return;
		}
		startMusic(_loop);
	}

	public static synchronized void playSoundFromStorage(int _id, boolean _loop) {
		// The file is looked up before anything stops, so a missing download leaves the current
		// music playing.
		File file = findStorageFile(_id);
		if (file == null) {
			Log.d(TAG, "no downloaded sound " + _id);
			return;
		}
		stopBGMSound();
		musicPlayer = new MediaPlayer();
		try {
			musicPlayer.setDataSource(file.getAbsolutePath());
			musicPlayer.prepare();
		} catch (Exception e) {
			Log.d(TAG, "cannot play " + file + ": " + e);
			// A player that failed to prepare is released and dropped, which leaves no music.
			musicPlayer.release();
			musicPlayer = null;
			return;
		}
		startMusic(_loop);
	}

	/** 0 (silent) to 10 (full). */
	public static synchronized void setVolume(int _volume) {
		// Values are clamped, so 7 gives 0.7f, 15 gives 1.0f and -3 gives 0.0f. Effects pick up
		// the new gain only when they are next played.
		volume = Math.max(0, Math.min(MAX_VOLUME, _volume)) / (float) MAX_VOLUME;
		if (musicPlayer != null)
			musicPlayer.setVolume(volume, volume);
	}

	public static synchronized void stopBGMSound() {
		if (musicPlayer == null)
			return;
		// isPlaying and stop can throw IllegalStateException in some player states, but the player
		// is released either way.
		try {
			if (musicPlayer.isPlaying())
				musicPlayer.stop();
		} catch (IllegalStateException e) {
		}
		musicPlayer.release();
		musicPlayer = null;
	}

	public static synchronized void stopAllSound() {
		stopBGMSound();
		if (soundPool != null) {
			for (int streamId : streamIds)
				soundPool.stop(streamId);
		}
		// The list is cleared even when there is no pool.
		streamIds.clear();
	}

	public static void Vibrator(int _ms) {
		// Falls back to the activity when initSounds has not run yet.
		Context context = mContext != null ? mContext : NexusGLActivity.myActivity;
		if (context == null || _ms <= 0)
			return;
		android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null)
			vibrator.vibrate(_ms);
	}

	/**
	 * Callers must have just assigned a non-null musicPlayer. Looping and volume are set before
	 * start.
	 */
	private static void startMusic(boolean _loop) {
		musicPlayer.setLooping(_loop);
		musicPlayer.setVolume(volume, volume);
		musicPlayer.start();
	}

	private static File findStorageFile(int _id) {
		// %03d pads to at least three digits, so 61 becomes "s061", 5 becomes "s005" and 1234
		// stays "s1234".
		String name = String.format(Locale.US, "s%03d", _id);
		// The name is appended directly to each folder string. The SD card folder is searched
		// before the app folder.
		String[] folders = { FileDownUtil.getSdCardFilePaht(), FileDownUtil.GetAbsolutPath() };
		for (String folder : folders) {
			// The first regular file found wins. For example, an SD-card .wav is chosen over an
			// .ogg in the app folder.
			for (String ext : STORAGE_EXTENSIONS) {
				File file = new File(folder + name + ext);
				if (file.isFile())
					return file;
			}
		}
		return null;
	}
}
