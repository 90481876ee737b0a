/*
 * Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView: a GLSurfaceView whose
 * constructors call initView(), which makes the renderer from getRendererClass() and sets it;
 * setTextField keeps the keyboard's text field.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private Cocos2dxEditText mTextField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		initView();
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		try {
			setRenderer((GLSurfaceView.Renderer) getRendererClass().getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("cannot create renderer " + getRendererClass().getName(), e);
		}
	}

	protected Class<?> getRendererClass() {
		return Cocos2dxRenderer.class;
	}

	public void setTextField(Cocos2dxEditText view) {
		mTextField = view;
	}
}
