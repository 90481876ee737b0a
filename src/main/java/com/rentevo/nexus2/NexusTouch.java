/*
 * Turns touch input into gesture results for the native side and records the touch path of the
 * current stroke. The static onTouchEvent routes each event through the instance held in self,
 * either to a GestureDetector or to BB_CustomeGesture. The detector's listener records vertices
 * and, in simple-fling mode, sends fling events through Natives.handleCletEvent. Separately, a
 * GestureOverlayView listener matches drawn strokes against a gesture library loaded from a raw
 * resource and keeps the best name in the shared gestureName. The constructor must run after
 * NexusGLActivity.myActivity shows a layout containing the overlay view.
 */
package com.rentevo.nexus2;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.rentevo.jt2012.global.R;

import java.util.ArrayList;

public class NexusTouch {
	public final static int FLING_BOTH			= 0;
	public final static int FLING_HORIZONTAL 	= 1;
	public final static int FLING_VERTICAL		= 2;

	private final static int R_TO_L				= 0;
	private final static int L_TO_R				= 1;		
	private final static int B_TO_T				= 2;
	private final static int T_TO_B				= 3;

	/**
	 * Defaults for simple-fling mode. The working thresholds below are static, so values set by
	 * setSimpleFling are shared by every instance and stay in force after simple fling is switched
	 * off.
	 */
	private static int		SWIPE_THRESHOLE_VELOCITY 	= 200;
	private static int		SWIPE_MIN_DISTANCE			= 120;	
	private static int		nThresholdVelocity 			= SWIPE_THRESHOLE_VELOCITY;
	private static int		nMinDistance 				= SWIPE_MIN_DISTANCE;

	/**
	 * Both flags are static and must be chosen before touch arrives: isCheckGestureBuilder sends
	 * events to gestureScanner, and isUseCustomeGesture hands both the events and the gesture name
	 * to BB_CustomeGesture.
	 */
	private static boolean	isCheckGestureBuilder	= false;
	private static boolean	isUseCustomeGesture		= false;
	
	private int			flingDirections	= 0;  // 0 : Both, 1 : Horizontal, 2 : Vertical  
	private Context		context			= null;
	private boolean 	isSingleReact 	= true;

	private boolean		isDoubleTab 	= false;
	private boolean     isShowGestureLine = false;
	private boolean		isSimpleFling	= false;
	/**
	 * Touch path of the current stroke: onDown restarts it, and onScroll and onUp append to it,
	 * but only while gestures are enabled and the line is shown.
	 */
	private ArrayList<Vertex>		arVertex = new ArrayList<Vertex>();

	private static Toast 	toast;

	/**
	 * One recorded point of the path; draw is false for the start point added in onDown and true
	 * for every point added later.
	 */
	public class Vertex {
		float   x;
		float   y;
		boolean draw;

		Vertex(float x,float y,boolean draw) {
			this.x=x;this.y=y;
			this.draw=draw;
		}
	}

	private GestureLibrary	gLib;
	private GestureOverlayView gestures		= null;
	private boolean			isGesture		= false;
	/**
	 * Shared by all instances; null means no result yet, and "GESTURE_NONE" means the best library
	 * match scored below the limit.
	 */
	private static 			String	gestureName = null;

	/**
	 * Set in Initialize; the static onTouchEvent and the detector callbacks all go through it, so
	 * the most recently initialized instance receives every event.
	 */
	private static NexusTouch	self 		= null;

	public static void SetCheckGestureBuilder(boolean bCheck) {
		isCheckGestureBuilder=bCheck;
	}

	public static void SetCheckUseCustomeGesture(boolean bCheck) {
		isUseCustomeGesture=bCheck;
	}

	/**
	 * Only switching the line on is pushed to the overlay at once. Switching it off reaches the
	 * overlay the next time setGestureEnable runs, though recording in onDown, onScroll and onUp
	 * stops immediately.
	 */
	public void setShowGestureLine(boolean b) {
		isShowGestureLine=b;
		if (b) {
			if (gestures!=null) {
				gestures.setGestureVisible(b);
			}
		}
	}

	/**
	 * A failed library load is only logged, and recognize later runs against whatever was loaded.
	 * The uncertain color is set equal to the normal color, so a stroke is drawn the same before
	 * and after it is recognised. Every call ends with gestures disabled, so callers must call
	 * setGestureEnable(true) afterwards.
	 */
	public void Initialize () {
		self = this;
		isSingleReact = true;

		this.gLib = GestureLibraries.fromRawResource (context, R.raw.gestures);
		if (!this.gLib.load()) {
			Log.w("android.gesture", "could not load gesture library!!");
		}

		gestures = (GestureOverlayView) NexusGLActivity.myActivity.findViewById(R.id.gestures);
		gestures.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_SINGLE);
		gestures.setUncertainGestureColor(gestures.getGestureColor());
		gestures.setOrientation(GestureOverlayView.ORIENTATION_HORIZONTAL);
		setGestureEnable(false);
	}

	/**
	 * With b false the thresholds keep their previous values, and onFling skips direction
	 * classification entirely.
	 */
	public void setSimpleFling(boolean b,int nVelocityMin,int nDistanceMin) {	// 몇 가지 gesture만 제한적으로 사용하는 경우라면 사용한다.
		isSimpleFling = b;
		if (isSimpleFling) {			
			nThresholdVelocity = nVelocityMin;
			nMinDistance = nDistanceMin;
		}
	}

	/**
	 * Enabling removes the listener before adding it, so repeated calls leave a single
	 * registration. Disabling turns interception back on and drops every listener on the overlay,
	 * not just handleGestureListener.
	 */
	public void setGestureEnable(boolean b) {
		isGesture = b;
		if (isGesture) {
			gestures.setGestureVisible(isShowGestureLine);			
			gestures.setEventsInterceptionEnabled(false);
			gestures.removeOnGesturePerformedListener(handleGestureListener);
			gestures.addOnGesturePerformedListener(handleGestureListener);
		} else {
			gestures.setEventsInterceptionEnabled(true);
			gestures.setGestureVisible(false);
			gestures.removeAllOnGesturePerformedListeners();
			gestures.removeAllOnGestureListeners();
		}
	}

	public NexusTouch (Context context) {
		this.context = context;
		Initialize();
	}

	public void setSingleReact ( boolean b ) {
		isSingleReact = b;
	}

	public String getGestureName() {
		return isUseCustomeGesture?BB_CustomeGesture.getCustomeGestureName():gestureName;
	}

	/**
	 * Call between gestures: clears the double-tap flag and the stored names, and clears the
	 * vertex path only while it is being recorded.
	 */
	public void initGestureName() {
		isDoubleTab=false;
		if (gestureName!=null) {
			gestureName=null;
		}		
		if (isUseCustomeGesture) {
			BB_CustomeGesture.initCustomeGestureName();
		}		
		if (isGesture && isShowGestureLine) {
			arVertex.clear();
		}
	}

	private final GestureDetector gestureScanner = new GestureDetector(new GestureListener());

	/**
	 * Returns false unless the detector consumed the event; custom-gesture routing always returns
	 * false. Needs an initialized instance in self whenever isCheckGestureBuilder is true.
	 */
	public static boolean onTouchEvent(MotionEvent event) {
		boolean ret=false;
		if (isCheckGestureBuilder) {
			ret = self.gestureScanner.onTouchEvent(event);			
		} else {
			if (isUseCustomeGesture) {
				BB_CustomeGesture.setTouchEvent(event);
			}
		}
		return ret;
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float   val;			

			// Classifies by slope dy/dx, treating values beyond ±1 as vertical. Example: e1
			// (100,400) to e2 (110,200) gives -200/10 = -20, which is vertical with a negative
			// velocityY, so BTOT fires if 200 > nMinDistance (120 by default) and |velocityY| >
			// nThresholdVelocity. A zero dx gives ±Infinity in float, which counts as vertical; if
			// dy is also zero, the NaN fails both tests and falls through to horizontal.
			if (isSimpleFling) {
				if( (val = (e2.getY() - e1.getY()) / (e2.getX() - e1.getX())) > 1 ||
					val < -1 ) { // 수직인 것으로 간주
					/* 아래에서 위로 */
					if( velocityY < 0 ) {
						// Distance is measured along the classified axis only, and both distance
						// and speed must exceed their thresholds strictly.
						if( (e1.getY() - e2.getY()) > nMinDistance &&
							Math.abs(velocityY) > nThresholdVelocity ) {
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_BTOT_EVENT, (int)velocityX, (int)velocityY, 0);
						}
					}
					/* 위에서 아래 */
					else {
						if( (e2.getY() - e1.getY()) > nMinDistance &&
							Math.abs(velocityY) > nThresholdVelocity ) {
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_TTOB_EVENT, (int)velocityX, (int)velocityY, 0);
						}
					}
				}
				else { // 수평으로 간주
					/* 오른쪽에서 왼쪽 */
					if( velocityX < 0 ) {
						if( (e1.getX() - e2.getX()) > nMinDistance &&
							Math.abs(velocityX) > nThresholdVelocity ) {
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_RTOL_EVENT, (int)velocityX, (int)velocityY, 0);
						}
					}
					/* 왼쪽에서 오른쪽 */
					else {
						if( (e2.getX() - e1.getX()) > nMinDistance &&
							Math.abs(velocityX) > nThresholdVelocity ) {
							Natives.handleCletEvent(NexusHal.NEXUS_GESTURE_FLING_LTOR_EVENT, (int)velocityX, (int)velocityY, 0);
						}
					}
				}
			}

			// Runs whether or not simple fling is on, so every fling records its end point and
			// resets isDoubleTab.
			self.onUp(e2.getX(), e2.getY());

			return false;
		}
	
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			self.onDoubleTap((int)e.getX(), (int)e.getY());
			return false;
		}		
	
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
	
		@Override
		public boolean onDown(MotionEvent e) {
			self.onDown(e.getX(), e.getY());
			return false;
		}
	
		@Override
		public void onLongPress(MotionEvent e) {
	
		}
	
		@Override
		public void onShowPress(MotionEvent e) {
	
		}
	
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			self.onScroll(e2.getX(), e2.getY());
			return false;
		}
	
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			self.onSingleTab();
			return false;
		}
	
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			self.onSingleTab();
			return false;
		}
	}


	private void initSettingGesture() {
		gestureName = "GESTURE_NONE";
	}

	private boolean onSingleTab() {
		return false;
	}

	private boolean onDoubleTap(int x, int y) {
		return false;
	}


	/**
	 * While isDoubleTab is set, the previous name and path are kept. Otherwise each new touch
	 * clears gestureName and restarts the path at this point.
	 */
	private void onDown(float x, float y) {
		if (isGesture) {
			if (!isDoubleTab) {
				if (gestureName!=null) {
					gestureName = null;
				}
				if (isShowGestureLine) {
					arVertex.clear();
					arVertex.add(new Vertex(x,y,false)); // 처음 위치.
				}
			}
		}
	}

	private void onScroll(float x, float y) {
		if (isGesture) {
			if (isShowGestureLine) {
				arVertex.add(new Vertex(x, y, true));
			}
		}
	}

	private void onUp(float x, float y) {
		if (isGesture) {
			if (isShowGestureLine) {
				arVertex.add(new Vertex(x, y, true));
			}

			isDoubleTab = false;
		}
	}

	/**
	 * Acts only when detector mode is on and custom gestures are off. It takes the first
	 * prediction, which the library orders best first, and accepts it at a score of 2.0 or above.
	 * An empty prediction list leaves gestureName unchanged.
	 */
	private GestureOverlayView.OnGesturePerformedListener handleGestureListener = new GestureOverlayView.OnGesturePerformedListener() {
		private static final double DEFAULT_PREDICTION_LIMIT = 2.0;

		@Override
		public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
			if(isCheckGestureBuilder && !isUseCustomeGesture) {
				Log.i("[NexusTouch Gestures]", "onGesturePerformed in!!!");

				ArrayList<Prediction> predictions = gLib.recognize(gesture);
				Log.i("[NexusTouch Gestures]", "onGesturePerformed predictions size : "+predictions.size());

				if (predictions.size() > 0) {
					Prediction prediction = predictions.get(0);
					Log.i("[NexusTouch Gestures]", "onGesturePerformed score : "+prediction.score+", name : "+prediction.name);

					if (prediction.score >= DEFAULT_PREDICTION_LIMIT) {
						gestureName = prediction.name; // Name of gesture

						Log.i("[NexusTouch Gestures]", "onGesturePerformed name : "+gestureName);
					} else {
						gestureName = "GESTURE_NONE";
						Log.i("[NexusTouch Gestures]", "onGesturePerformed name : "+gestureName);
					}
				}
			}
		}
	};

	public void setOnFlingPerformedListener( OnFlingPerformedListener l ) {
		onFlingPerformedListener = l;
	}

	public void setFlingDirections( int direction ) { 
		flingDirections = direction;
	}

	public int getFlingDirections() {
		return flingDirections;
	}

	public interface OnFlingPerformedListener {
		public abstract void  onFlingPerformed(int direction);
	}

	private OnFlingPerformedListener onFlingPerformedListener;

	/**
	 * Number of recorded vertices, not a distance; 0 when nothing is recorded.
	 */
	public int getFlingLength() {
		return (arVertex.isEmpty() ? 0 : arVertex.size());
	}

	public int convertScreenX( int x ){ 
		return 0;
	}

	public int convertScreenY( int y ){
		return 0;
	}

	/**
	 * Returns -1 when no path is recorded; otherwise returns the last vertex passed through
	 * convertScreenX.
	 */
	public int getFlingLastX() {
		if (!arVertex.isEmpty()) {
			Vertex oVertex = arVertex.get(arVertex.size() - 1);
			return convertScreenX( (int)oVertex.x );
		} else {
			return -1;
		}
	}

	//	0보다 작으면 invalid한 값
	public int getFlingLastY() {
		if (!arVertex.isEmpty()) {
			Vertex oVertex = arVertex.get(arVertex.size() -1);
			return convertScreenY( (int)oVertex.y );
		} else {
			return -1;
		}		
	}

	/**
	 * Returns null rather than an empty array when no path is recorded. Otherwise it returns one
	 * entry per vertex in recording order, each passed through convertScreenX.
	 */
	public int[] getFlingX()
	{
		int[] pReturn = null;
		int  i = 0;

		if (!arVertex.isEmpty()) {
			pReturn = new int[arVertex.size()];
			for (Vertex oVertex : arVertex) {
				pReturn[i++] = convertScreenX( (int)oVertex.x );
			}
			return pReturn;
		} else {
			return pReturn;
		}
	}

	/**
	 * Mirrors getFlingX for y; the two arrays line up index by index as long as the path does not
	 * change between the calls.
	 */
	public int[] getFlingY() {
		int[] pReturn = null;
		int   i       = 0;

		if (!arVertex.isEmpty()) {
			pReturn = new int[arVertex.size()];
			for (Vertex oVertex : arVertex) {
				pReturn[i++] = convertScreenY( (int)oVertex.y );
			}
			return pReturn;
		} else {
			return pReturn;
		}
	}
}
