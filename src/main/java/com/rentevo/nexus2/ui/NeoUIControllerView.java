package com.rentevo.nexus2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.NexusTouch;

import java.util.ArrayList;

/**
 * Full-screen view over the GL view that holds the game's UI areas: the UI state set by the
 * native game (changeUIStatus), the text typed into the input fields, and the touches given to
 * the areas (and to NexusTouch for gestures).
 */
public abstract class NeoUIControllerView extends FrameLayout implements Natives.UIListener {

	/** What NeoUIArea.onAction is given for a pointer going up, down or moving. */
	public static final int ACTION_UP = 100;
	public static final int ACTION_DOWN = 101;
	public static final int ACTION_MOVE = 102;

	/**
	 * These are static: the last size of any controller view, set on every size change.
	 */
	public static int width;
	public static int height;

	public int uiStatus;
	public String textInputed = "";
	public String numberInputed = "";

	protected UIAreaList subViews = new UIAreaList();

	private boolean isInitialized = false;

	/** The UI areas in the order they were added. */
	public static class UIAreaList {
		private final ArrayList<NeoUIArea> elements = new ArrayList<NeoUIArea>();

		void add(NeoUIArea _area) {
			elements.add(_area);
		}

		/** null when there is no area at that index. */
		public NeoUIArea getElement(int _index) {
			if (_index < 0 || _index >= elements.size())
				return null;
			return elements.get(_index);
		}

		public int getElemetsSize() {
			return elements.size();
		}
	}

	public NeoUIControllerView(Context context) {
		super(context);
		initView();
	}

	public NeoUIControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	// Draws its areas, and takes key focus so that the game's onKeyDown/onKeyUp get the keys.
	private void initView() {
		setWillNotDraw(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public abstract void onInitialize();

	public abstract void hideAllUI();

	public abstract void setUIState();

	public void addSubView(NeoUIArea _area) {
		subViews.add(_area);
	}

	public void changeUIStatus(int _status) {
		// Every area is hidden before the new state shows its own, so no area of the old state
		// stays visible.
		hideAllUI();
		uiStatus = _status;
		setUIState();
		// postInvalidate lets this be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// onInitialize runs only once, at the first size, so areas can be laid out from width and
		// height.
		if (!isInitialized) {
			isInitialized = true;
			onInitialize();
		}
	}

	public int getHalKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return NexusHal.MH_KEY_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return NexusHal.MH_KEY_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return NexusHal.MH_KEY_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return NexusHal.MH_KEY_RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return NexusHal.MH_KEY_SELECT;
		case KeyEvent.KEYCODE_STAR:
			return NexusHal.MH_KEY_ASTERISK;
		case KeyEvent.KEYCODE_POUND:
			return NexusHal.MH_KEY_POUND;
		default:
			// Digits map in order, so KEYCODE_5 gives MH_KEY_0 + 5. This relies on the MH digit
			// codes being consecutive.
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
				return NexusHal.MH_KEY_0 + (keyCode - KeyEvent.KEYCODE_0);
			return NexusHal.MH_KEY_INVALID;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (Natives.nexusTouch != null)
			NexusTouch.onTouchEvent(event);

		// This is the index of the pointer that went down or up. For a move, every pointer is
		// given instead.
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			giveAction(ACTION_DOWN, event.getX(index), event.getY(index), event.getPointerId(index));
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++)
				giveAction(ACTION_MOVE, event.getX(i), event.getY(i), event.getPointerId(i));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			giveAction(ACTION_UP, event.getX(index), event.getY(index), event.getPointerId(index));
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends every pointer, so each area under a pointer gets an up and can
			// release.
			for (int i = 0; i < event.getPointerCount(); i++)
				giveAction(ACTION_UP, event.getX(i), event.getY(i), event.getPointerId(i));
			break;
		}
		// The event is always consumed so that later moves and ups of the gesture still arrive.
		return true;
	}

	private void giveAction(int _action, float _x, float _y, int _pointerId) {
		for (int i = 0; i < subViews.getElemetsSize(); i++) {
			NeoUIArea _area = subViews.getElement(i);
			// Every visible area under the point gets the action, overlapping ones included. An up
			// outside the area where the pointer went down never reaches that area.
			if (!_area.mIsHidden && _area.isInside(_x, _y))
				_area.onAction(_action, _x, _y, _pointerId);
		}
	}
}
