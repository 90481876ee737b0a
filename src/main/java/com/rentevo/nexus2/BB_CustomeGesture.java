/*
 * Recognizes single-finger gestures from Android touch events. setTouchEvent records the press
 * point, up to 255 move points and the press timing in static fields, then passes the release
 * point to CheckGestureName. That method tries a horizontal swipe, a vertical swipe, a closed
 * circle and a double tap, in that order, and stores the first match as a name string read through
 * getCustomeGestureName. If nothing matches it stores "GESTURE_NONE", but while a first tap waits
 * for its partner the name is left unchanged. All state is static, so every instance shares one
 * gesture in progress, and events must arrive as down, moves, then up.
 */
package com.rentevo.nexus2;

import android.view.MotionEvent;

public class BB_CustomeGesture {
	private	 static	final	 int		GvMovedPointMax		 =		256;
	private	 static	final	 double	GvCircleClosureDistanceVariance		 =		100;
	private	 static	final	 double	GvCircleClosureAngleVariance		 =		45;
	private  static	final	 double	GvRadiusVariancePercent		 =		25;
	private	 static	final	 double	GvOverlapTolerance		 =		3;							/* allow final points to get close to starting point;
																 * sometimes they don't overlap completely */
	
	private	 static	final	 int	GvMinGestureLen		 =		60;											/* a swipe must move at least this far on one axis */
	private	 static	final	 int		GvRectMaxGestureLen		 =		70;
	 
	private	 static final	 int 	GvDTapIntervalTime = 	1000;
	/**
	 * Largest drift on the cross axis that a swipe may have, 60 - 20 = 40 pixels.
	 */
	private	 static	final	 int 	GvMaxVariance = GvMinGestureLen-20;
	
	private	 static final	 double		M_PI						 =		3.14159265358979;
	private  static final   double   GvMaximumCircleTime = 2;
	 
	/**
	 * Set only when the second tap of a pair qualifies, and cleared again as soon as the
	 * "BALL_GT_ST" name is stored.
	 */
	public static boolean _bDoubleTap = false;
	/**
	 * True between a qualifying first tap and the next release, and tells CheckGestureName that
	 * the next tap is the second of a pair.
	 */
	public static boolean _bDTapSuccessInterval = false;
	
	/**
	 * Counts presses since the last reset; a double tap needs at least 2, and the first press
	 * stamps _startDTapTime.
	 */
	public static int _nDTapPressCnt = 0;
	public static long _startDTapTime;
	
	/**
	 * Keeps counting after storage stops at 255 points, so a count above 255 marks an overflowing
	 * gesture.
	 */
	public static int _touchMoveCnt = 0;
	public static CGPoint gestureStartPoint = new CGPoint(0, 0);
	public static CGPoint doubleTapLastPoint = new CGPoint(0, 0);
	private  static String customeGestureName = null;
	public static boolean _bGestureCircle = false;
	/**
	 * Slots stay null until a move first reaches them and are reused by later gestures; only
	 * indexes 0 to 254 are written.
	 */
	public static CGPoint[] gestureMovePoint = new CGPoint[GvMovedPointMax];	//	movedPointMax : 256
	
	
	/**
	 * Only resets the shared name, since all gesture state is static.
	 */
	public BB_CustomeGesture()
	{
		initCustomeGestureName();
	}
	
	
	public static void initCustomeGestureName()
	{
		customeGestureName = null;
	}
	
	public static String getCustomeGestureName()
	{
		return customeGestureName;
	}
	
	public static class CGPoint {
	    float x;    // x coordinate
	    float y;    // y coordinate
	    
	    CGPoint(float _x, float _y) { x = _x; y = _y; }
	    
	    public void initPos (float pos_x, float pos_y) { x = pos_x; y = pos_y; }
	};
	
	public static double GvDegreesToRadian (double X)
	{
		return	(	M_PI * X / 180.0);
	}
	
	public	static	double	GvRadiansToDegrees(double radians)
	{
		return	(radians * 180.0 / M_PI);
	}
	
	//  distance between two points
	public	static	float	DistPoints( CGPoint	iGesturStartPoint, CGPoint GesturePoint)
	{
		float	x	=	( GesturePoint.x	-	iGesturStartPoint.x );
		float	y	=	( GesturePoint.y	-	iGesturStartPoint.y );
		return	(float)Math.sqrt(x	* x	+ y	* y);
	}
	
	//  angle of the line through two points, in degrees
	public	static float	AnglePoints( CGPoint	iGesturStartPoint, CGPoint GesturePoint)
	{
		// Takes atan of the rise over the negated run, so the result lies between -90 and 90 and
		// opposite directions give the same angle; a vertical line yields an infinite quotient and
		// so ±90.
		float	x	=	( GesturePoint.y	-	iGesturStartPoint.y );
		float	y	=	( iGesturStartPoint.x - GesturePoint.x );
		double	sep	=	(x) / (y);
		
		double	radians		=	Math.atan( sep	);
		
		return	(float)GvRadiansToDegrees(radians);
	}
	
	//  angle between two lines, in degrees
	public	static	float	AngleLines( CGPoint	iGesturStartPointA, CGPoint iGesturStartPointB, CGPoint iGesturPointA, CGPoint iGesturPointB)
	{
		float	mAx	=	( iGesturStartPointB.x - iGesturStartPointA.x );
		float	mAy	=	( iGesturStartPointB.y - iGesturStartPointA.y );
		float	mBx	=	( iGesturPointB.x - iGesturPointA.x );
		float	mBy	=	( iGesturPointB.y - iGesturPointA.y );
		
		float	XY	=	( mAx * mBx	+ mAy *	mBy	);
		float	A	=	(float) Math.sqrt( mAx * mAx + mAy * mAy);
		float	B	=	(float) Math.sqrt( mBx * mBx + mBy * mBy);
		
		// The dot product divided by both lengths is the cosine, and acos maps it to 0..180
		// degrees; a zero-length segment makes the quotient NaN, and NaN fails every later
		// comparison.
		double	radians	=	Math.acos(XY / (A	* B	));
		
		return	(float)GvRadiansToDegrees(radians) ;
	}
	
	/** 
	 *	 Classifies the gesture that ended at the given point and stores its name.
	 *	 @param	   point	 release point of the gesture
	 */
	public static void CheckGestureName(CGPoint point)
	{
		CGPoint	     tmpGesturePoint =	new	CGPoint(0, 0);
		tmpGesturePoint.x	 =	 point.x;
		tmpGesturePoint.y	 =	 point.y;
		
		float fHorizonDist = Math.abs(gestureStartPoint.x-tmpGesturePoint.x);
		// Example: start (100,100), end (120,190) fails the horizontal test because 20 < 60, then
		// passes the vertical one (90 ≥ 60, 20 ≤ 40) as top to bottom, since screen y grows
		// downward; a diagonal to (180,190) fails both because each drift exceeds 40.
		float fVirticalDist = Math.abs(gestureStartPoint.y-tmpGesturePoint.y);
		
		/*********************************************************************************
		 *  Horizontal swipe: left-to-right or right-to-left?
		 *****************************************************************************/
		if ((fHorizonDist< GvMinGestureLen) || (fVirticalDist	> GvMaxVariance))
		{
			//	not a horizontal swipe
		} 
		else if (gestureStartPoint.x < tmpGesturePoint.x	)
		{
			// Clearing the tap state here makes a swipe cancel any pending tap pair; every later
			// match does the same.
			customeGestureName = "BALL_GT_LR";
			_bDTapSuccessInterval = false;
			_bDoubleTap = false;
			_nDTapPressCnt = 0; 
			return;
		} 
		else
		{
			customeGestureName = "BALL_GT_RL";
			_bDTapSuccessInterval = false;
			_bDoubleTap = false;
			_nDTapPressCnt = 0; 
			return;
		}
		
		/*********************************************************************************
		 *  Vertical swipe: top-to-bottom or bottom-to-top?
		 *****************************************************************************/
		if ((fVirticalDist	< GvMinGestureLen) || (fHorizonDist > GvMaxVariance))
		{
			//	not a vertical swipe
		} 
		else if (gestureStartPoint.y < tmpGesturePoint.y	)
		{
			//  top to bottom direction
			customeGestureName = "BALL_GT_TB";
			_bDTapSuccessInterval = false;
			_bDoubleTap = false;
			_nDTapPressCnt = 0; 
			return;
		}
		
		else
		{
			//  bottom to top direction
			customeGestureName = "BALL_GT_BT";
			_bDTapSuccessInterval = false;
			_bDoubleTap = false;
			_nDTapPressCnt = 0; 
			return;
		}
		
		/*********************************************************************************
		 *	 Circle check: the gesture must end near its start and have
		 *	 enough recorded move points.
		 *****************************************************************************/
		boolean bGestureCircle = true;
		// The release must lie within 100 pixels of the press for the path to count as closed.
		float fCircleDist = DistPoints(gestureStartPoint, tmpGesturePoint);
		if( fCircleDist > GvCircleClosureDistanceVariance )
		{
			bGestureCircle = false;
		}
		 
		// Fewer than 10 points is too coarse to judge a loop, and a count above 255 means some
		// moves were never stored.
		if( _touchMoveCnt < 10 || _touchMoveCnt > 255 )
			bGestureCircle = false;
		
		if(bGestureCircle) 
		{
			//	bounding extremes of the gesture, starting from the start point
			CGPoint	     mCircleMiddleLeft	 =	new CGPoint(gestureStartPoint.x,	gestureStartPoint.y);
			CGPoint         mCircleMiddleRight	 =	new CGPoint(gestureStartPoint.x,	gestureStartPoint.y);
			CGPoint         mCircleMiddleTop	 =	new CGPoint(gestureStartPoint.x,	gestureStartPoint.y);
			CGPoint         mCircleMiddleBottom	 =	new CGPoint(gestureStartPoint.x,	gestureStartPoint.y);
			
			// Each extreme starts at the press point, so the box always includes it.
			for(int ii=0;ii<_touchMoveCnt;ii++)
			{
				//  left
				if(gestureMovePoint[ii].x < mCircleMiddleLeft.x)
				{
					mCircleMiddleLeft.x = gestureMovePoint[ii].x;
					mCircleMiddleLeft.y = gestureMovePoint[ii].y;
				}
				
				//  right
				if(gestureMovePoint[ii].x > mCircleMiddleRight.x)
				{
					mCircleMiddleRight.x = gestureMovePoint[ii].x;
					mCircleMiddleRight.y = gestureMovePoint[ii].y;
				}
				
				//  top
				if(gestureMovePoint[ii].y < mCircleMiddleTop.y)
				{
					mCircleMiddleTop.x = gestureMovePoint[ii].x;
					mCircleMiddleTop.y = gestureMovePoint[ii].y;
				}
				
				//  bottom
				if(gestureMovePoint[ii].y > mCircleMiddleBottom.y)
				{
					mCircleMiddleBottom.x = gestureMovePoint[ii].x;
					mCircleMiddleBottom.y = gestureMovePoint[ii].y;
				}
			}
			
			//  center of the bounding box
			CGPoint centerPoint = new CGPoint(0.0f , 0.0f);
			// Example: x from 100 to 300 and y from 50 to 250 give center (200,150); a press at
			// (200,50) then gives radius 100.
			centerPoint.x =	(float)(mCircleMiddleLeft.x + (mCircleMiddleRight.x - mCircleMiddleLeft.x) / 2.0);
			centerPoint.y =	(float)(mCircleMiddleTop.y + (mCircleMiddleBottom.y - mCircleMiddleTop.y) / 2.0);
			
			float radius = Math.abs( DistPoints(centerPoint, gestureStartPoint ) );
			
			/*	The gesture angle must keep increasing or decreasing;
			 *	switching direction twice means it is not a loop.
			 */
			double	lastAngle = 0;
			boolean doneDifferent = false;
			
			// With radius 100 the band is 75 to 125, and any move point outside it ends the circle
			// test.
			float raidusMinVar = (float)(radius - (radius * GvRadiusVariancePercent / 100) ); 
			float raidusMaxVar = (float)(radius + (radius * GvRadiusVariancePercent / 100) );
			
			float	tmpRadius = 0.0f;
			CGPoint	    tmpGesturePoint1 =	new	CGPoint(0, 0);
			
			int circleIndex;
			
			for ( circleIndex = 0; circleIndex < _touchMoveCnt ; circleIndex++ )
			{ 
				tmpGesturePoint1.x = gestureMovePoint[circleIndex].x;
				tmpGesturePoint1.y = gestureMovePoint[circleIndex].y;
				
				tmpRadius = Math.abs( DistPoints(centerPoint, tmpGesturePoint1) );   
				if( (tmpRadius < raidusMinVar) || (tmpRadius > raidusMaxVar) )
				{
					bGestureCircle =	false; break;
				}
				
				// Measures the angle at the center between the press point and this point, so it
				// climbs from 0 toward 180 on the far side and falls back toward 0 on return.
				float currentAngle = AngleLines(gestureStartPoint, centerPoint, 
						  tmpGesturePoint1, centerPoint);
				
				// After the angle has started falling, a rise fails the loop unless it happens in
				// the final 3 points; with 40 points, indexes 37 to 39 are exempt.
				if (currentAngle > lastAngle && doneDifferent && circleIndex < _touchMoveCnt - GvOverlapTolerance)
				{
					bGestureCircle = false; 
					break;
				}
				
				if (currentAngle < lastAngle && !doneDifferent)
				{
					doneDifferent = true; 
				}
				lastAngle	 =	 currentAngle;
			}
		}
		
		if( bGestureCircle )
		{
			customeGestureName = "BALL_GT_SP";
			_bDTapSuccessInterval = false;
			_bDoubleTap = false;
			_nDTapPressCnt = 0; 
			return;
		}
		
		//	double tap: two short taps close together within the interval
		long endDTapTime = System.currentTimeMillis();
		
		// The window is measured from the first press of the pair, so both taps fall within 1000 ms.
		if( (endDTapTime - _startDTapTime) <= GvDTapIntervalTime )
		{
			// A tap is a release less than 60 pixels from its press on both axes.
			if( (fHorizonDist < GvMinGestureLen) 
					&&  (fVirticalDist < GvMinGestureLen) )
			{
				
				if( _bDTapSuccessInterval == false )
				{  
					// First tap of a pair: remember where it ended so the second tap can be
					// compared against it.
					_bDTapSuccessInterval = true;
					
					if(doubleTapLastPoint == null)
						doubleTapLastPoint = new CGPoint(0, 0);
					
					doubleTapLastPoint.x = tmpGesturePoint.x;
					doubleTapLastPoint.y = tmpGesturePoint.y;
				}
				else  
				{
					// Second tap: it must land within 60 pixels of the first on both axes, and the
					// press count must show two presses.
					_bDTapSuccessInterval = false;
					
					float fDTapHorizonDist = Math.abs(doubleTapLastPoint.x-tmpGesturePoint.x);
					float fDTapVirticalDist = Math.abs(doubleTapLastPoint.y-tmpGesturePoint.y);
					
					if( (fDTapHorizonDist < GvMinGestureLen) 
							&&  (fDTapVirticalDist < GvMinGestureLen) 
							&& _nDTapPressCnt >=2 )
					{
						_bDoubleTap = true;
					}
				}    
			}
			else
			{
				_bDTapSuccessInterval = false;
				_bDoubleTap = false;
			} 
		}
		else
		{
			_bDTapSuccessInterval = false;
			_bDoubleTap = false;
		}
		
		// While only the first-tap flag is set, nothing is stored and the press count survives for
		// the second tap.
		if( _bDoubleTap == true || _bDTapSuccessInterval == true )
		{
			if( _bDoubleTap == true )
			{
				customeGestureName = "BALL_GT_ST";
				_bDTapSuccessInterval = false;
				_bDoubleTap = false;
				_nDTapPressCnt = 0; 
				return;
			}
		}
		else
		{
			_nDTapPressCnt = 0; 
			customeGestureName = "GESTURE_NONE";
		}
	} 
	
	/**  
	 *	 Records touch down and move points and classifies the gesture on release.
	 */
	public static void setTouchEvent(MotionEvent event) 
	{
		// Actions other than up, down and move are ignored.
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_UP:
			CGPoint	 endPoint	 =	 new	CGPoint(0, 0);
			endPoint.x	 =	 event.getX();
			endPoint.y	 =	 event.getY();  
			CheckGestureName( endPoint );
			// Restarts press counting after a completed pair, so a later first tap stamps a fresh
			// time.
			if( _nDTapPressCnt >= 2 )
				_nDTapPressCnt = 0;
			break;
			
		case MotionEvent.ACTION_DOWN:
			if (gestureStartPoint == null)
			{
				gestureStartPoint 		=	new CGPoint(0, 0);
			}
			gestureStartPoint.x 		=	event.getX();
			gestureStartPoint.y 		=	event.getY();  
			_touchMoveCnt = 0;
			// Only the first press stamps the time, so the 1000 ms window spans both taps of a
			// pair.
			_nDTapPressCnt++;
			if( _nDTapPressCnt == 1 )
				_startDTapTime = System.currentTimeMillis();
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Index 255 is never written, so at most 255 points are stored even though the array
			// holds 256.
			if( _touchMoveCnt < 255 )
			{
				if( gestureMovePoint[_touchMoveCnt] == null )
				{
					gestureMovePoint[_touchMoveCnt] = new CGPoint(0, 0);
				}
				gestureMovePoint[_touchMoveCnt].x = event.getX();
				gestureMovePoint[_touchMoveCnt].y = event.getY();
			}
			_touchMoveCnt++; 
			break;
		}
	}
}
