/*
 * Builds the notice screen in code as a centred vertical column of name, description and one OK
 * button, with absent extras shown as empty text; the click handler is the only place that leaves
 * the screen with a result.
 */
package com.rentevo.circle.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.circle.utils.GvUtils;

/**
 * The update / finish notice: shows the NAME and DESCRIPTION extras and one button, which opens
 * the TARGET_URL extra when it holds more than blanks, sets result 11119 and finishes (the caller
 * started it for request 22229 and ends the game on that result).
 */
public class GvInterstitialActivity extends Activity {

	public static final int RESULT_FINISH_GAME = 11119;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String name = intent.getStringExtra(GvNewsDataManager.JKEY_NAME);
		String description = intent.getStringExtra(GvNewsDataManager.JKEY_DESCRIPTION);
		// Kept final so the click listener can read it; it is null when the extra is absent.
		final String targetUrl = intent.getStringExtra(GvNewsDataManager.JKEY_TARGET_RUL);

		GvUtils.log("|GvInterstitialActivity " + intent.getStringExtra(GvNewsDataManager.JKEY_IS_UPDATE) + " " + name + " -> " + targetUrl);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Converts 16 dp to pixels: at density 2.0 the padding is 32 px, used around the column
		// and above and below the description.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView nameView = new TextView(this);
		nameView.setText(name == null ? "" : name);
		nameView.setTextSize(20);
		nameView.setGravity(Gravity.CENTER);
		layout.addView(nameView);

		TextView descriptionView = new TextView(this);
		descriptionView.setText(description == null ? "" : description);
		descriptionView.setGravity(Gravity.CENTER);
		descriptionView.setPadding(0, padding, 0, padding);
		layout.addView(descriptionView);

		Button button = new Button(this);
		button.setText(android.R.string.ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or all-blank target becomes empty, so no open is tried.
				String target = targetUrl == null ? "" : targetUrl.trim();
				if (target.length() > 0) {
					try {
						GvUtils.openUrl(GvInterstitialActivity.this, target);
					} catch (ActivityNotFoundException e) {
						GvUtils.log("|GvInterstitialActivity no activity for " + target);
					}
				}
				// Set before finish so the starting activity receives this code.
				setResult(RESULT_FINISH_GAME);
				finish();
			}
		});
		layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}
}
