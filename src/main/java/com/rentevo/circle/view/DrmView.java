/*
 * Builds, in code, two white panels stacked in the same frame; the terms panel is visible and the
 * push question is hidden. Start needs the check box ticked and no running task. It then runs a
 * CertifyTask whose background post returns a code that onCertified handles on the UI thread,
 * storing the accepted state in GvProfileData when the result is a pass. mTask guards against a
 * second start and lets release cancel the request. The push answer stores the choice through
 * GvDataManager and then sends the messages that close the question and start the game.
 */
package com.rentevo.circle.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.circle.manager.GvMessageManager;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.jt2012.global.R;
import com.rentevo.lib.GvDrmActivity;


import java.io.IOException;




import java.util.LinkedHashMap;
import java.util.Map;


import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Korean terms gate shown by GvDrmActivity: the terms frame (terms text, agree check, start
 * button) and, once certified, the push/SMS question. Start with the check sends the certification
 * to the auth server and reports each step to GvDrmActivity's handler through GvMessageManager
 * (6/7 loading, 10 block, 11/12 pass with a message, 13 hide terms, 14/15 push question, 17 SSL
 * error, 18 start the game).
 */
public class DrmView extends FrameLayout {

	/**
	 * These fixed ids are set on the panels and the SMS text so other code can find them with
	 * findViewById.
	 */
	public static final int CERTIFIY_SUB_LAYOUT_1 = 0x00D10001;
	public static final int CERTIFIY_MESSAGE_YES_NO_LAYOUT = 0x00D10002;
	public static final int CERTIFIY_MESSAGE_SMS_TEXT_VIEW = 0x00D10003;

	private static final String CERTIFY_URL = "https://auth-api.example/auth/certify";

	/* certification outcomes besides the server's codes 0, 10, 11, 12 */
	private static final int RESULT_NETWORK_ERROR = -1;
	/**
	 * This is the same number as the SSL-error message that onCertified sends, so a server answer
	 * with code 17 takes that same branch.
	 */
	private static final int RESULT_SSL_ERROR = 17;

	private LinearLayout mTermsLayout;
	private LinearLayout mSmsLayout;
	private CheckBox mAgreeCheck;
	/**
	 * This is non-null only while a certification runs.
	 */
	private CertifyTask mTask;

	public DrmView(Context _context, int _rotation) {
		super(_context);
		setBackgroundColor(Color.BLACK);

		// Rotations 90 and 270 swap the panel size: 700 by 440 design units in landscape, 440 by
		// 700 in portrait, each scaled by getRatioPx.
		boolean landscape = (_rotation == Surface.ROTATION_90 || _rotation == Surface.ROTATION_270);
		int frameWidth = GvDrmActivity.getRatioPx(landscape ? 700 : 440);
		int frameHeight = GvDrmActivity.getRatioPx(landscape ? 440 : 700);
		int pad = GvDrmActivity.getRatioPx(16);

		// terms frame
		mTermsLayout = new LinearLayout(_context);
		mTermsLayout.setId(CERTIFIY_SUB_LAYOUT_1);
		mTermsLayout.setOrientation(LinearLayout.VERTICAL);
		mTermsLayout.setBackgroundColor(Color.WHITE);
		mTermsLayout.setPadding(pad, pad, pad, pad);

		TextView title = makeText(_context, _context.getString(R.string.terms_label), 26);
		title.setGravity(Gravity.CENTER);
		mTermsLayout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ScrollView scroll = new ScrollView(_context);
		scroll.addView(makeText(_context, _context.getString(R.string.terms_info), 18));
		// A height of 0 with weight 1 gives the scroll view all the height left after the title,
		// check box and button, so long terms scroll and the button stays on the panel.
		mTermsLayout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		mAgreeCheck = new CheckBox(_context);
		mAgreeCheck.setText(R.string.terms_confirm);
		mAgreeCheck.setTextColor(Color.BLACK);
		// The size is set in raw pixels, scaled by getRatioPx like the layout sizes.
		mAgreeCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, GvDrmActivity.getRatioPx(20));
		mTermsLayout.addView(mAgreeCheck, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button start = new Button(_context);
		start.setText(R.string.gc_start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartClicked();
			}
		});
		LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		startParams.gravity = Gravity.CENTER_HORIZONTAL;
		mTermsLayout.addView(start, startParams);

		addView(mTermsLayout, new FrameLayout.LayoutParams(frameWidth, frameHeight, Gravity.CENTER));

		// push / SMS question
		mSmsLayout = new LinearLayout(_context);
		mSmsLayout.setId(CERTIFIY_MESSAGE_YES_NO_LAYOUT);
		mSmsLayout.setOrientation(LinearLayout.VERTICAL);
		mSmsLayout.setBackgroundColor(Color.WHITE);
		mSmsLayout.setPadding(pad, pad, pad, pad);
		// The question panel is INVISIBLE rather than GONE; init resets it to that state each time
		// the terms are shown again.
		mSmsLayout.setVisibility(View.INVISIBLE);

		TextView smsText = makeText(_context, _context.getString(R.string.gc_sms), 20);
		smsText.setId(CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
		smsText.setGravity(Gravity.CENTER);
		mSmsLayout.addView(smsText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(_context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		Button yes = new Button(_context);
		yes.setText(R.string.gc_yes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPushAnswer(true);
			}
		});
		Button no = new Button(_context);
		no.setText(R.string.gc_no);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPushAnswer(false);
			}
		});
		buttons.addView(yes);
		buttons.addView(no);
		mSmsLayout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(mSmsLayout, new FrameLayout.LayoutParams(frameWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	/**
	 * Called on each resume: shows the terms frame while the terms are not confirmed.
	 */
	public void init(Activity _activity) {
		// Once the state is AUTH_CONFIRMED, the view is left as it was; any other state shows the
		// terms panel again, for example when a launch happens before certification ever passed.
		if (GvProfileData.getAuthConfrimState(_activity) != GvProfileData.AUTH_CONFIRMED) {
			setVisibility(View.VISIBLE);
			mTermsLayout.setVisibility(View.VISIBLE);
			mSmsLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void release() {
		// After cancel, AsyncTask skips onPostExecute, so onCertified does not run. mTask is
		// cleared so a later Start can run again.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	private void onStartClicked() {
		// With the box unchecked, the user gets a toast and no request is sent.
		if (!mAgreeCheck.isChecked()) {
			Toast.makeText(getContext(), R.string.terms_continue, Toast.LENGTH_SHORT).show();
			return;
		}
		// A second tap while a request runs does nothing.
		if (mTask != null)
			return;

		// Message 6 goes out before the task starts, and onCertified always sends 7, so the
		// loading shown here is always closed.
		GvMessageManager.shared().sendMessage(6, null);
		mTask = new CertifyTask(getContext().getApplicationContext());
		mTask.execute();
	}

	private void onPushAnswer(boolean _accept) {
		// The choice is stored before 15 and 18 are sent, so it is saved by the time the game
		// starts.
		GvDataManager.shared().setUserAcceptC2dm(getContext(), _accept);
		GvMessageManager.shared().sendMessage(15, null);
		GvMessageManager.shared().sendMessage(18, null);
	}

	private void onCertified(int _code, String _message) {
		// mTask is cleared first so that Start works again after a failed attempt.
		mTask = null;
		Context context = getContext();
		GvMessageManager.shared().sendMessage(7, null);

		switch (_code) {
		case RESULT_NETWORK_ERROR:
			// On a network failure nothing is saved and the terms panel stays, so the user can tap
			// Start again.
			Toast.makeText(context, R.string.txt_info_net, Toast.LENGTH_LONG).show();
			break;
		case RESULT_SSL_ERROR:
			// The SSL and block cases save nothing and leave the auth state as it was.
			GvMessageManager.shared().sendMessage(17, null);
			break;
		case 10:
			GvMessageManager.shared().sendMessage(10, _message);
			break;
		// Any code not listed above, such as 5, also counts as a pass.
		default:
			// pass (0), or pass with a message (11 / 12)
			GvProfileData.setTermsAccepted(context);
			GvProfileData.setNeedAuthConfirm(context, GvProfileData.AUTH_CONFIRMED);
			// The time is stored in seconds: for example, 12345678 ms is stored as 12345.
			GvProfileData.setCurrentAuthTime(context, System.currentTimeMillis() / 1000);
			// Codes 11 and 12 pass the server message on. Code 0 and other passes send 13 and then
			// 14, which hide the terms and show the push question.
			if (_code == 11 || _code == 12) {
				GvMessageManager.shared().sendMessage(_code, _message);
			} else {
				GvMessageManager.shared().sendMessage(13, null);
				GvMessageManager.shared().sendMessage(14, null);
			}
			break;
		}
	}

	private TextView makeText(Context _context, String _text, int _size) {
		TextView text = new TextView(_context);
		text.setText(_text);
		text.setTextColor(Color.BLACK);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, GvDrmActivity.getRatioPx(_size));
		return text;
	}

	/**
	 * Posts the certification; answer {"code":0|10|11|12, "message":"..."}.
	 */
	private class CertifyTask extends AsyncTask<Void, Void, Integer> {

		private final Context mContext;
		/**
		 * This starts as "", so a failed request hands onCertified an empty message.
		 */
		private String mMessage = "";

		CertifyTask(Context _context) {
			mContext = _context;
		}

		@Override
		protected Integer doInBackground(Void... _none) {
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("gid", "" + GvProfileData.getGid());
			params.put("company", "" + GvProfileData.getCompany());
			params.put("sale_cd", "" + GvProfileData.getSale_cd());
			params.put("app_ver", GvProfileData.getApp_ver());
			params.put("android_id", GvUtils.getAndroidID(mContext));
			params.put("device_id", GvUtils.getDeviceID(mContext));
			params.put("model", GvUtils.getPhoneModel());
			params.put("os", GvUtils.getOsVersion());
			params.put("language", GvUtils.getLanguageCode());
			params.put("mcc", GvUtils.getNetworkMcc(mContext));
			params.put("carrier", GvUtils.getCarrierName(mContext));
			// The value is always "1" because the task only starts after the agree box is checked.
			params.put("terms", "1");

			try {
				JSONObject answer = new JSONObject(GvUtils.post(CERTIFY_URL, params));
				mMessage = answer.optString("message", "");
				// An answer without a code reads as 0, which onCertified treats as a pass.
				return answer.optInt("code", 0);
			} catch (SSLException e) {
				GvUtils.log("|DrmView certification SSL error " + e);
				return RESULT_SSL_ERROR;
			} catch (IOException e) {
				GvUtils.log("|DrmView certification failed " + e);
			} catch (JSONException e) {
				GvUtils.log("|DrmView certification bad answer " + e);
			} catch (RuntimeException e) {
				GvUtils.log("|DrmView certification failed " + e);
			}
			// IO, JSON and runtime failures all end here as a network error.
			return RESULT_NETWORK_ERROR;
		}

		@Override
		protected void onPostExecute(Integer _code) {
			// This runs on the UI thread, and it does not run at all once the task is cancelled.
			onCertified(_code, mMessage);
		}
	}
}
