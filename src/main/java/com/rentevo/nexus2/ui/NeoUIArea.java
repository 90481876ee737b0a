package com.rentevo.nexus2.ui;

import android.graphics.Canvas;

/**
 * A touch area of NeoUIControllerView. The controller gives each shown area under a pointer
 * onAction(NeoUIControllerView.ACTION_DOWN | ACTION_MOVE | ACTION_UP, x, y, pointerId).
 */
public abstract class NeoUIArea {

	public int mStatus = 0;
	public boolean mIsHidden = false;

	protected int mX, mY, mWidth, mHeight;

	public abstract void initialize();

	public abstract void releaseAll();

	public abstract void onDraw(Canvas _canvas);

	public abstract void onAction(int _uiAreaAction, float _px, float _py, int _pointerId);

	public void setIsHidden(boolean _isHidden) {
		mIsHidden = _isHidden;
	}

	public void setPosition(int _x, int _y, int _width, int _height) {
		mX = _x;
		mY = _y;
		mWidth = _width;
		mHeight = _height;
	}

	boolean isInside(float _px, float _py) {
		// The left and top edges are inside, the right and bottom edges are not. A 10-wide area at
		// x 0 covers 0 up to, but not including, 10.
		return _px >= mX && _px < mX + mWidth && _py >= mY && _py < mY + mHeight;
	}
}
