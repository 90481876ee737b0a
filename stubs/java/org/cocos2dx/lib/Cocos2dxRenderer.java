/*
 * Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxRenderer: the GL renderer of the
 * game, here NexusGLRenderer itself, with the static mRenderder that CCGXActivity checks.
 */
package org.cocos2dx.lib;

import com.rentevo.nexus2.NexusGLRenderer;

public class Cocos2dxRenderer extends NexusGLRenderer {

	public static Cocos2dxRenderer mRenderder;

	public Cocos2dxRenderer() {
		super();
		mRenderder = this;
	}
}
