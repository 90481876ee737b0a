/*
 * A title-less dialog whose only content is a spinning ProgressBar on a transparent window.
 */
package com.rentevo.circle.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A plain loading indicator shown while the terms certification runs.
 */
public class GvLoadingDialog extends Dialog {

	public GvLoadingDialog(Context _context) {
		super(_context);
		// The feature request must come before setContentView, because Android rejects window
		// features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(_context));
		if (getWindow() != null) {
			// The transparent background leaves only the spinner visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
