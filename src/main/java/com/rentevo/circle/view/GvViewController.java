package com.rentevo.circle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.jt2012.global.R;

/**
 * Owns the circle frame that CircleManager lays over the game (id 55555555): the offerwall button
 * (view 1, hidden until RentevoGift shows it) and the Rentevo logo.
 */
public class GvViewController {

	public static final int CIRCLE_VIEW_ID = 55555555;
	public static final int VIEW_OFFERWALL_BUTTON = 1;

	private static GvViewController myInstance;

	private Activity mActivity;
	private GvMainFrame mMainFrame;
	private ImageButton mOfferButton;
	private ImageView mLogoView;
	private MediaPlayer mLogoSound;

	/**
	 * The full-screen frame holding the circle views.
	 */
	public static class GvMainFrame extends FrameLayout {

		public GvMainFrame(Context _context) {
			super(_context);
			// The fixed id lets the frame be found in the game's view tree.
			setId(CIRCLE_VIEW_ID);
			setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * This is created lazily; one controller serves every activity in turn.
	 */
	public static GvViewController shared() {
		if (myInstance == null) {
			myInstance = new GvViewController();
		}
		return myInstance;
	}

	/**
	 * Builds a fresh frame for this activity; views of an earlier activity are released.
	 */
	public void initialize(Activity _activity) {
		// Releasing first detaches the earlier frame from its activity and stops any logo sound.
		releaseAll();
		mActivity = _activity;
		mMainFrame = new GvMainFrame(_activity);

		mOfferButton = new ImageButton(_activity);
		mOfferButton.setImageResource(R.drawable.more_zen_points);
		mOfferButton.setBackgroundColor(Color.TRANSPARENT);
		// GONE keeps the button from taking space until it is shown.
		mOfferButton.setVisibility(View.GONE);
		mMainFrame.addView(mOfferButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	public GvMainFrame getCircleViewGroup() {
		return mMainFrame;
	}

	/**
	 * 1 = the offerwall button; any other index gives null.
	 */
	public View getView(int _index) {
		if (_index == VIEW_OFFERWALL_BUTTON)
			return mOfferButton;
		return null;
	}

	/**
	 * Covers the frame with the logo and plays the sound (raw resource id, 0 = none).
	 */
	public void showRentevoLogo(int _soundResId) {
		if (mMainFrame == null || mActivity == null)
			return;

		// Later calls reuse the same logo view instead of adding another.
		if (mLogoView == null) {
			mLogoView = new ImageView(mActivity);
			mLogoView.setBackgroundColor(Color.BLACK);
			mLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mLogoView.setImageResource(R.drawable.auth_ci);
			mMainFrame.addView(mLogoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// bringToFront puts the logo above the offerwall button, which was added earlier.
		mLogoView.bringToFront();
		mLogoView.setVisibility(View.VISIBLE);

		// The earlier player is stopped first, so only one logo sound plays at a time.
		stopLogoSound();
		if (_soundResId != 0) {
			try {
				// create returns null when the player cannot be made, and the check below handles
				// that.
				mLogoSound = MediaPlayer.create(mActivity, _soundResId);
				if (mLogoSound != null)
					mLogoSound.start();
			} catch (Exception e) {
				GvUtils.log("|showRentevoLogo sound failed " + e);
				mLogoSound = null;
			}
		}
	}

	/**
	 * Removes the logo, stops its sound and tells CircleManager the logo ended (only when a logo
	 * was shown).
	 */
	public void hideRentevoLogo() {
		stopLogoSound();
		if (mLogoView == null)
			return;

		if (mLogoView.getParent() != null)
			((ViewGroup) mLogoView.getParent()).removeView(mLogoView);
		mLogoView = null;

		CircleManager.shared().logoFinished();
	}

	public void releaseAll() {
		stopLogoSound();
		if (mMainFrame != null) {
			// releaseAll drops the logo without calling logoFinished; only hideRentevoLogo reports
			// the end.
			mMainFrame.removeAllViews();
			if (mMainFrame.getParent() != null)
				((ViewGroup) mMainFrame.getParent()).removeView(mMainFrame);
		}
		mMainFrame = null;
		mOfferButton = null;
		mLogoView = null;
		mActivity = null;
	}

	private void stopLogoSound() {
		if (mLogoSound != null) {
			try {
				// stop throws IllegalStateException in some player states. release still runs
				// afterwards.
				mLogoSound.stop();
			} catch (IllegalStateException e) {
			}
			mLogoSound.release();
			mLogoSound = null;
		}
	}
}
