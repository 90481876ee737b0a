package com.rentevo.nexus2.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusHal;

/**
 * Number input of the game (layout id number_edit). On done the number goes to the UI
 * controller's numberInputed, the field and keyboard are hidden and the game gets
 * NEXUS_EDITNUMBER_EDITOR_CLOSE.
 */
public class UIEditNumber extends UIEditText {

	/** Longest number the field takes; 0 or less means no limit. Set by the native game. */
	public static int nLengthMaxNumber = 0;

	public UIEditNumber(Context context, AttributeSet attrs) {
		super(context, attrs, InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * Read by the input filter on every change, so a new nLengthMaxNumber applies to the next
	 * typed digit.
	 */
	@Override
	int maxLength() {
		return nLengthMaxNumber;
	}

	/**
	 * The number is stored before the close event, so it is in place when the game gets the event.
	 */
	@Override
	void keepInput(String _input) {
		NexusGLActivity.uiViewControll.numberInputed = _input;
		Natives.handleCletEvent(NexusHal.NEXUS_EDITNUMBER_EDITOR_CLOSE, 0, 0, 0);
	}
}
