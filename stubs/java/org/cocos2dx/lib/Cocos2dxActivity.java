/*
 * Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity: the engine's activity,
 * here NexusGLActivity itself; setPackageName keeps the package name the game passes.
 */
package org.cocos2dx.lib;

import com.rentevo.nexus2.NexusGLActivity;

public class Cocos2dxActivity extends NexusGLActivity {

	private static String packageName;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}
