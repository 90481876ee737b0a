package com.rentevo.nexus2;

import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL renderer of the native game. Key and pointer events from the UI thread are queued and handed
 * to the native side on the GL thread, before each frame is rendered.
 */
public class NexusGLRenderer implements GLSurfaceView.Renderer {

	public static NexusGLRenderer m_renderer;

	// type, param1, param2, param3 of each queued event
	private static final ConcurrentLinkedQueue<int[]> touchEvents = new ConcurrentLinkedQueue<int[]>();

	private boolean isInitialized = false;

	public NexusGLRenderer() {
		m_renderer = this;
	}

	/**
	 * Queues an event for the next frame: type 2/3 key press/release with a NexusHal key code,
	 * 23/25/24 pointer press/move/release with x, y and the pointer id.
	 */
	public static void setTouchEvent(int type, int p1, int p2, int p3) {
		// The concurrent queue lets the UI thread add while the GL thread polls. It has no size
		// limit and keeps order.
		touchEvents.add(new int[] { type, p1, p2, p3 });
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Called for each new GL surface.
		Natives.InitializeJNIGlobalRef();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// The first surface change initialises the native game with the device size and the game
		// buffer size; later ones only resize.
		if (!isInitialized) {
			Natives.NativeInitDeviceInfo(w, h);
			Natives.NativeInitWithBufferSize(NexusGLActivity.gameScreenWidth, NexusGLActivity.gameScreenHeight);
			isInitialized = true;
		} else {
			Natives.NativeResize(w, h);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long frameStart = System.nanoTime();

		int[] event;
		// Every event queued before this frame is handed over, in arrival order, before it
		// renders.
		while ((event = touchEvents.poll()) != null) {
			Natives.handleCletEvent(event[0], event[1], event[2], event[3]);
		}

		Natives.NativeRender();

		// Keeps the frame interval of NexusGLThread's FPS; no pacing while it is 0 (unset).
		int fps = NexusGLThread.nFPS;
		if (fps > 0) {
			// For example, fps 30 gives a 33 ms frame (integer division); a frame that took 20 ms
			// sleeps 13.
			long remainMs = 1000L / fps - (System.nanoTime() - frameStart) / 1000000L;
			if (remainMs > 0) {
				try {
					Thread.sleep(remainMs);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag for the GL thread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
