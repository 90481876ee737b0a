/*
 * Renderer that sets up the native bridge and clet state before the Cocos2d-x surface setup.
 */
package org.rentevo.CCGXNative;

import com.rentevo.nexus2.Natives;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class CCGXRenderer extends Cocos2dxRenderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        CCGXNative.ccgxInitializeJNI();
        Natives.SetCletStarted(true);
        super.onSurfaceCreated(gl, config);
        // Runs after super, so myActivity must already be assigned.
        CCGXNative.ccgxInitVibrator();
    }
}
