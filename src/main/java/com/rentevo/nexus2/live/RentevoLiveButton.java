package com.rentevo.nexus2.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.rentevo.jt2012.global.R;

/**
 * The Rentevo Live button of layout main (id buttonLive). Logged out it shows the layout's own
 * image; logged in it shows rentevo_live_1.
 */
public class RentevoLiveButton extends ImageButton {

	private final Drawable loggedOutImage;

	public RentevoLiveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image is taken in the constructor, so it is the layout's own image and is restored
		// whenever the user is logged out.
		loggedOutImage = getDrawable();
	}

	public void setLoginedLook(boolean logined) {
		if (logined)
			setImageResource(R.drawable.rentevo_live_1);
		else
			setImageDrawable(loggedOutImage);
	}
}
