/*
 * Forwards Android touch events to native touch callbacks in CCGXNative, and supplies the EGL
 * configuration and renderer class to the Cocos2d-x base view. initView reads a six-value
 * configuration from native code before the base class initializes, and getRendererClass hands
 * CCGXRenderer to the base class. Each touch action becomes a begin, move, end or cancel call
 * carrying the pointer id and coordinates. The event then still goes to the superclass handler.
 */
package org.rentevo.CCGXNative;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CCGXGLSurfaceView extends Cocos2dxGLSurfaceView {

	public CCGXGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public CCGXGLSurfaceView(Context context) {
		super(context);
		
	}
	
	@Override
	protected Class<?> getRendererClass()
	{
		return CCGXRenderer.class;
	}
	
	@Override
	protected void initView() 
	{
		// Indexes 0 to 5 hold the red, green, blue, alpha, depth and stencil sizes, as the log
		// shows. The chooser is set before super.initView because GLSurfaceView rejects a config
		// chooser once a renderer has been set.
		int[] conf = CCGXNative.ccgxNativeGetEGLConfiguration();
		Log.d("#CCGXGLSurfaceView#", "initView(): r=" + conf[0] + ", g=" + conf[1] + ", b=" + conf[2] + ", a=" + conf[3] + ", depth=" + conf[4] + ", stencil=" + conf[5]);
		setEGLConfigChooser(conf[0], conf[1], conf[2], conf[3], conf[4], conf[5]);
		super.initView();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) 
	{
    	int mask = event.getAction();
    	// Masking drops the pointer-index bits that multi-touch actions carry, so a second
    	// finger's down still matches ACTION_POINTER_DOWN.
    	int action = mask & MotionEvent.ACTION_MASK;
    	
    	switch (action)
        {
    		// The first finger down is always at index 0.
    		case MotionEvent.ACTION_DOWN:
    		{
    			float xDown = event.getX(0);
    			float yDown = event.getY(0);
    			int idDown = event.getPointerId(0);
    			
    			CCGXNative.ccgxNativeOnTouchBegin(idDown, xDown, yDown);
    			break;
    		}
		
	    	// ACTION_UP means the last remaining pointer lifted, and it is read at index 0.
	    	case MotionEvent.ACTION_UP: 
	    	{ 
	    		int idUp = event.getPointerId(0);
	    		float xUp = event.getX(0);
	    		float yUp = event.getY(0);
	    		
	    		CCGXNative.ccgxNativeOnTouchEnd(idUp, xUp, yUp);
	    		break; 
	    	} 	    
		
	    	// A move event carries every active pointer, so each one is forwarded separately.
	    	case MotionEvent.ACTION_MOVE: 
	    	{ 	    			    	
		    	int pointerNumber = event.getPointerCount();
		    	
		    	for (int i=0; i<pointerNumber; i++)
		    	{
		    		int idPointerMove = event.getPointerId(i);
		    		float xPointerMove = event.getX(i);
		    		float yPointerMove = event.getY(i);

		    		CCGXNative.ccgxNativeOnTouchMove(idPointerMove, xPointerMove, yPointerMove);
    			}	    			
    			break; 
	    	} 	 	   
	    	
	    	// A cancel ends all pointers at once, so every pointer gets a cancel callback.
	    	case MotionEvent.ACTION_CANCEL:
	    	{
	    		int pointerNumber = event.getPointerCount();
		    	
		    	for (int i=0; i<pointerNumber; i++)
		    	{
		    		int idPointerCancel = event.getPointerId(i);
		    		float xPointerCancel = event.getX(i);
		    		float yPointerCancel = event.getY(i);

		    		CCGXNative.ccgxNativeOnTouchCancel(idPointerCancel, xPointerCancel, yPointerCancel);
    			}
		    	
		    	break;
	    	}
	    	
	    	case MotionEvent.ACTION_POINTER_DOWN:
	    	{
    			// The pointer index sits in bits 8 to 15 of the action. For a third finger down,
    			// masking with 0xff00 and shifting by 8 gives 2. That index is then mapped to the
    			// stable pointer id.
    			int ptIndexDown = (mask & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    			
    			float xD = event.getX(ptIndexDown);
    			float yD = event.getY(ptIndexDown);
    			int ptIdDown = event.getPointerId(ptIndexDown);
    			
    			CCGXNative.ccgxNativeOnTouchBegin(ptIdDown, xD, yD);
    			break;
	    	}
	    	
    		case MotionEvent.ACTION_POINTER_UP:
    		{	    			
    			int ptIndexUp = (mask & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	    			
    			float xU = event.getX(ptIndexUp);
    			float yU = event.getY(ptIndexUp);
    			int ptIdUp = event.getPointerId(ptIndexUp);
	    			
    			CCGXNative.ccgxNativeOnTouchEnd(ptIdUp, xU, yU);
    			break;
    		}
        }
    	
    	// After native dispatch, the base view still receives the event, and its result is
    	// returned.
    	return super.onTouchEvent(event);
    }

}
