/*
 * Covers the whole display and turns each press, move and release into a Cocos2d-x touch event,
 * scaling the view's pixel position into game-screen coordinates first.
 */
package com.rentevo.jt2012.ui;

import android.graphics.Canvas;

import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.ui.NeoUIArea;
import com.rentevo.nexus2.ui.NeoUIControllerView;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
* Screen-wide area that forwards touches to the Cocos2d-x renderer in game-screen coordinates.
*/
public class UIFullTouch extends NeoUIArea {

	@Override
    public void initialize() {
		// Uses display size, so it should be called after NexusGLActivity.displayWidth and
		// displayHeight are set.
		setPosition(0, 0, NexusGLActivity.displayWidth, NexusGLActivity.displayHeight);
    }

    @Override
    public void releaseAll() {
    }

    @Override
    public void onDraw(Canvas _canvas) {
    }

    public int convertScreenX(int _x){
        // Multiplies before dividing to keep integer precision: with gameScreenWidth 800 and view
        // width 480, x 240 maps to 800*240/480 = 400.
        return(NexusGLActivity.gameScreenWidth *_x/NeoUIControllerView.width);
    }

    public int convertScreenY(int _y){
        return(NexusGLActivity.gameScreenHeight *_y/NeoUIControllerView.height);
    }
    
    @Override
    public void onAction(int _uiAreaAction, float _px, float _py, int _pointerId){
        // Fractional pixel positions are truncated before scaling; other actions are ignored.
        int _x = convertScreenX((int) _px);
        int _y = convertScreenY((int) _py);
        if (_uiAreaAction == NeoUIControllerView.ACTION_DOWN) {
        	// mStatus is 1 only between press and release.
        	Cocos2dxRenderer.setTouchEvent(NexusHal.MH_POINTER_PRESSEVENT, _x, _y, _pointerId);
            mStatus = 1;
        } else if (_uiAreaAction == NeoUIControllerView.ACTION_MOVE) {
        	Cocos2dxRenderer.setTouchEvent(NexusHal.MH_POINTER_MOVEEVENT, _x, _y, _pointerId);
        } else if (_uiAreaAction == NeoUIControllerView.ACTION_UP) {
        	Cocos2dxRenderer.setTouchEvent(NexusHal.MH_POINTER_RELEASEEVENT, _x, _y, _pointerId);
        	mStatus = 0;
        }
    }
}
