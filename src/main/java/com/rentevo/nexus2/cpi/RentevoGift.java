package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.rentevo.circle.utils.GvUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Offerwall gifts: the gift server's offerwall flag, the gift session, pending gifts handed to the
 * listener and their confirmation. Requests run in the background; answers come back on the UI
 * thread. A server that cannot be reached only logs (and a gift fetch reports onGetGiftFailed).
 */
public class RentevoGift {

	private static final String GIFT_URL = "https://gift-api.example/gift/";

	private static Activity mActivity;
	private static String mAppKey;
	private static int mGid;
	private static byte mSaleCd;
	private static int mCompany;
	private static int mConfirmType;
	private static ImageButton mOfferButton;
	private static RentevoGiftListener mListener;
	private static String mGiftString;

	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private interface Answer {
		/** @param body the answer text, or null when the request failed */
		void onAnswer(String body);
	}

	/** Keeps the game ids and asks the gift server whether the offerwall is on. */
	public static void connect(Activity _activity, String _appKey, int _gid, byte _saleCd, int _company) {
		mActivity = _activity;
		mAppKey = _appKey;
		mGid = _gid;
		mSaleCd = _saleCd;
		mCompany = _company;
		// The ids are stored first because baseParams reads these statics, including mActivity for
		// the device id.
		post("connect", baseParams() + "&sale_cd=" + mSaleCd + "&company=" + mCompany, new Answer() {
			@Override
			public void onAnswer(String body) {
				// An unreachable server leaves isOfferwallEnabled as it was, which is false unless
				// an earlier connect set it.
				if (body == null)
					return;
				try {
					// A missing or non-boolean offerwall field reads as false. An unparsable body
					// keeps the earlier value.
					GiftData.isOfferwallEnabled = new JSONObject(body).optBoolean("offerwall", false);
				} catch (Exception e) {
					GvUtils.log("RentevoGift connect: bad answer " + body);
				}
				GvUtils.log("RentevoGift offerwall enabled: " + GiftData.isOfferwallEnabled);
			}
		});
	}

	public static void setOfferwallButton(ImageButton _button) {
		mOfferButton = _button;
		if (mOfferButton != null) {
			mOfferButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestOffer();
				}
			});
		}
	}

	public static void setConfirmType(int _type) {
		mConfirmType = _type;
	}

	public static void setGiftListener(RentevoGiftListener _listener) {
		mListener = _listener;
	}

	/** Opens the gift session on the server and asks for pending gifts. */
	public static void startSession() {
		// Nothing is sent until connect has stored the activity, because baseParams needs it for
		// the device id.
		if (mActivity == null)
			return;
		post("session/start", baseParams(), null);
		requestRentevoGift();
	}

	public static void endSession() {
		if (mActivity == null)
			return;
		post("session/end", baseParams(), null);
	}

	public static void showOfferButton() {
		// The button stays hidden until connect's answer has turned the offerwall on.
		if (mOfferButton != null && GiftData.isOfferwallEnabled)
			mOfferButton.setVisibility(View.VISIBLE);
	}

	public static void hideOfferButton() {
		// INVISIBLE keeps the button's layout space, unlike GONE.
		if (mOfferButton != null)
			mOfferButton.setVisibility(View.INVISIBLE);
	}

	/** Opens the offerwall page for this device. */
	public static void requestOffer() {
		if (mActivity == null)
			return;
		final String url = GIFT_URL + "offerwall?" + baseParams();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GvUtils.openUrl(mActivity, url);
			}
		});
	}

	/** Asks the server for pending gifts; gifts go to onGetGift, a failure to onGetGiftFailed. */
	public static void requestRentevoGift() {
		if (mActivity == null)
			return;
		post("gifts", baseParams(), new Answer() {
			@Override
			public void onAnswer(String body) {
				// Without a listener the answer is dropped and mGiftString is left unchanged.
				if (mListener == null)
					return;
				if (body == null) {
					mListener.onGetGiftFailed("gift server not reachable");
					return;
				}
				JSONObject json;
				try {
					json = new JSONObject(body);
				} catch (Exception e) {
					mListener.onGetGiftFailed("bad gift answer");
					return;
				}
				JSONArray gifts = json.optJSONArray("gift");
				// A missing gift array is a failure. An empty array is neither a failure nor a
				// gift, so the listener hears nothing.
				if (gifts == null) {
					mListener.onGetGiftFailed(json.optString("message", "no gift list"));
				} else if (gifts.length() > 0) {
					// The whole answer is kept, not only the gift array.
					mGiftString = json.toString();
					mListener.onGetGift(json);
				}
			}
		});
	}

	/** Tells the server these gifts were given, so it no longer returns them. */
	public static void confirmRentevoGift(String _giftJson) {
		if (mActivity == null)
			return;
		// _giftJson is URL-encoded as one form field, and null is sent as an empty value.
		post("confirm", baseParams() + "&confirm_type=" + mConfirmType + "&gifts=" + encode(_giftJson), null);
	}

	public static String getGiftString() {
		return mGiftString;
	}

	public static void setGiftString(String _giftString) {
		mGiftString = _giftString;
	}

	private static String baseParams() {
		// Text values are URL-encoded and mGid is sent as a plain number. mActivity must already
		// be set, which is why callers check it first.
		return "app_key=" + encode(mAppKey) + "&gid=" + mGid + "&device=" + encode(GvUtils.getAndroidID(mActivity));
	}

	/** POSTs the form in the background; answer (if any) hears the body, or null, on the UI thread. */
	private static void post(final String path, final String form, final Answer answer) {
		// Requests run on the shared AsyncTask pool, so several posts may run at once and finish
		// in any order.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final String body = postNow(GIFT_URL + path, form);
				if (answer != null) {
					// Answers go back to the main looper so they can touch views and the listener.
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							answer.onAnswer(body);
						}
					});
				}
			}
		});
	}

	private static String postNow(String url, String form) {
		try {
			// Any exception, including a network failure, becomes null, which answers read as
			// "unreachable".
			return GvUtils.post(url, form);
		} catch (Exception e) {
			GvUtils.log("RentevoGift " + url + " failed: " + e);
			return null;
		}
	}

	private static String encode(String value) {
		// A null value is sent as empty. UTF-8 is a required Java charset, so the catch is not
		// reached in practice.
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
