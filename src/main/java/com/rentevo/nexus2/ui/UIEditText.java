package com.rentevo.nexus2.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusHal;

/**
 * Text input of the game (layout id text_edit). On done the text goes to the UI controller's
 * textInputed, the field and keyboard are hidden and the game gets NEXUS_EDITTEXT_EDITOR_CLOSE.
 */
public class UIEditText extends EditText {

	/** Longest text the field takes; 0 or less means no limit. Set by the native game. */
	public static int nLengthMaxText = 0;

	public UIEditText(Context context, AttributeSet attrs) {
		this(context, attrs, InputType.TYPE_CLASS_TEXT);
	}

	/** The field of the given input type; UIEditNumber is the same field for numbers. */
	UIEditText(Context context, AttributeSet attrs, int inputType) {
		super(context, attrs);

		setInputType(inputType);
		// The filter reads maxLength() when text comes in, not here. NO_EXTRACT_UI keeps the
		// full-screen editor from covering the game in landscape.
		setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// The limit is read when text comes in, so a new maximum applies at once.
		setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (maxLength() <= 0)
					return null;
				// LengthFilter cuts the insertion so the whole text stays within the maximum. With
				// max 4 and "abc" present, typing "de" keeps only "d".
				return new InputFilter.LengthFilter(maxLength()).filter(source, start, end, dest, dstart, dend);
			}
		} });
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					inputDone();
					return true;
				}
				return false;
			}
		});
	}

	int maxLength() {
		return nLengthMaxText;
	}

	/** Keeps the input and gives the game the close event of this field. */
	void keepInput(String _input) {
		NexusGLActivity.uiViewControll.textInputed = _input;
		Natives.handleCletEvent(NexusHal.NEXUS_EDITTEXT_EDITOR_CLOSE, 0, 0, 0);
	}

	private void inputDone() {
		// The field and keyboard are hidden before keepInput, so the game's close event comes
		// after the field is gone.
		setVisibility(View.INVISIBLE);
		InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindowToken(), 0);
		keepInput(getText().toString());
	}

	public void clearText() {
		setText("");
	}

	/** Shows the UI controller's textInputed (set by the native game, possibly off the UI thread). */
	public void setText() {
		// The native game may call this off the UI thread, and the view may only be changed on it.
		// A null textInputed shows as empty.
		NexusGLActivity.myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String text = NexusGLActivity.uiViewControll.textInputed;
				setText(text == null ? "" : text);
			}
		});
	}
}
