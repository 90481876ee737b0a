package com.rentevo.nexus2;

/**
 * Holds the frame rate that the native game asks for (Natives.SetSpeed). NexusGLRenderer keeps
 * the frame interval it gives; 0 means no pacing.
 */
public class NexusGLThread {

	/**
	 * volatile so the GL thread sees a value set from another thread.
	 */
	static volatile int nFPS = 0;

	public static void SetFPS(int _fps) {
		nFPS = _fps;
	}
}
