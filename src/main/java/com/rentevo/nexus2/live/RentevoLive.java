/*
 * Keeps a Rentevo Live login in the private preferences file "RentevoLive" and shows the Live
 * button's logged-in look from it. The login dialog stores the typed id and password before
 * starting LiveNet; getConnectUrl and getConnectHeader build the login request, and setLoginString
 * keeps or clears its answer. The Live page's JavaScript calls LiveBridge, which starts LiveNet
 * with a request type; sendFriendList and sendJoinFriendResult hand answers back to the page while
 * its dialog is open. initialize must run first, since nearly every method reads mActivity.
 */
package com.rentevo.nexus2.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.circle.utils.GvUtils;
import com.rentevo.jt2012.global.R;
import com.rentevo.nexus2.NexusHal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Rentevo Live: the login (kept in preferences), the Live button's look and visibility, and the
 * Live page in a WebView whose JavaScript asks for friends through LiveNet.
 */
public class RentevoLive {

	/**
	 * requestLogin calls onEvent at once, on the caller's thread.
	 */
	public interface RentevoLiveEventListener {
		void onEvent(int _eventParam);
	}

	private static final String LIVE_LOGIN_URL = "https://live-api.example/live/login";
	private static final String LIVE_STARTUP_URL = "https://live-api.example/live/startup";
	private static final String LIVE_APP_URL = "https://live-api.example/live/app";
	private static final String PREFS = "RentevoLive";
	private static final String JS_INTERFACE = "RentevoLive";
	private static final int WELCOME_SHOW_MS = 3000;

	/**
	 * Created on the first shared() call; every caller then shares its activity, ids and WebView.
	 */
	private static RentevoLive mInstance;

	/** 1: the login answer is the five-field record uid|sess|sig|away|session. */
	public int mLiveType = 1;

	private Activity mActivity;
	private int mGid;
	private byte mSaleCd;
	private int mCompany;
	/**
	 * Seven slots, all null until setVerificationInfo; getConnectHeader reads them by index, and
	 * encode sends a null slot as an empty value.
	 */
	private String[] mVerificationInfo = new String[7];
	private RentevoLiveButton mLiveButton;
	/**
	 * Non-null only while the Live page dialog is showing; callPage does nothing while it is null.
	 */
	private WebView mWebView;

	/** id and password typed in the login dialog, sent by getConnectHeader and kept on success */
	private String mInputId;
	private String mInputPw;
	/** the friend the Live page asked to join */
	private String mJoinFriendId;

	public static RentevoLive shared() {
		if (mInstance == null)
			mInstance = new RentevoLive();
		return mInstance;
	}

	public void initialize(Activity _activity, int _gid, byte _saleCd, int _company) {
		mActivity = _activity;
		mGid = _gid;
		mSaleCd = _saleCd;
		mCompany = _company;
	}

	/**
	 * Order matters: getConnectHeader sends slot 0 as phone through slot 6 as carrier.
	 */
	public void setVerificationInfo(String _phoneNumber, String _deviceId, String _androidId, String _model,
			String _osVersion, String _language, String _carrier) {
		mVerificationInfo = new String[] { _phoneNumber, _deviceId, _androidId, _model, _osVersion, _language,
				_carrier };
	}

	public void setLiveButton(RentevoLiveButton _button) {
		mLiveButton = _button;
	}

	public void showLiveButton() {
		if (mLiveButton != null)
			mLiveButton.setVisibility(View.VISIBLE);
	}

	public void hideLiveButton() {
		if (mLiveButton != null)
			mLiveButton.setVisibility(View.INVISIBLE);
	}

	/** Reads the kept login and gives the button its look. */
	public void checkLogin() {
		System.out.println("RentevoLive checkLogin: logined=" + isLogined());
		updateButtonLook();
	}

	public boolean isLogined() {
		String login = getLoginString();
		// Any record kept by setLoginString passes, since a non-empty uid plus three '|' gives at
		// least four characters, for example "7|s|g|a".
		return login != null && login.length() >= 3;
	}

	/** The kept login record "uid|sess|sig|away", or null when logged out. */
	public String getLoginString() {
		return prefs().getString("login_string", null);
	}

	public String getLoginId() {
		return prefs().getString("id", null);
	}

	public String getLoginPw() {
		return prefs().getString("pw", null);
	}

	/** Asks for id and password; an empty field is refused, OK sends the login through LiveNet. */
	public void showLoginDialogue() {
		final EditText idField = new EditText(mActivity);
		idField.setHint("ID");
		idField.setSingleLine(true);
		final EditText pwField = new EditText(mActivity);
		pwField.setHint("Password");
		pwField.setSingleLine(true);
		pwField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(idField);
		layout.addView(pwField);

		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("Rentevo Live").setView(layout)
				.setPositiveButton("OK", null).setNegativeButton("Cancel", null).create();
		dialog.show();
		// Set after show so that a refused entry keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the id is trimmed, so spaces in a password are kept and sent.
				String id = idField.getText().toString().trim();
				String pw = pwField.getText().toString();
				if (id.length() == 0 || pw.length() == 0) {
					Toast.makeText(mActivity, "Enter your ID and password.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Set before LiveNet starts, because getConnectHeader reads them and
				// setLoginString keeps them.
				mInputId = id;
				mInputPw = pw;
				dialog.dismiss();
				new LiveNet(mActivity).execute("none");
			}
		});
	}

	/** Shows the Live page (layout live_main's LiveWeb) with the JavaScript interface "RentevoLive". */
	public void openRentevoLive(final String url) {
		System.out.println("RentevoLive openRentevoLive " + url);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View content = mActivity.getLayoutInflater().inflate(R.layout.live_main, null);
				WebView webView = (WebView) content.findViewById(R.id.LiveWeb);
				webView.getSettings().setJavaScriptEnabled(true);
				// With a WebViewClient set, links load inside this WebView instead of an outside
				// browser.
				webView.setWebViewClient(new WebViewClient());
				webView.addJavascriptInterface(new LiveBridge(), JS_INTERFACE);
				// Assigned before the page loads, so answers can reach it through callPage.
				mWebView = webView;

				Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				dialog.setContentView(content);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// Clearing it stops callPage from loading script into a closed page.
						mWebView = null;
					}
				});
				dialog.show();
				webView.loadUrl(url);
			}
		});
	}

	public String getLoginStartupUrl() {
		// Uses the uid and sess kept at login; when logged out both go as empty values.
		return LIVE_STARTUP_URL + "?uid=" + encode(prefs().getString("uid", null)) + "&sess="
				+ encode(prefs().getString("sess", null));
	}

	/** Tells the listener whether a login is needed (RENTEVO_LIVE_NEED_LOGIN) or held (RENTEVO_lIVE_LOGINED). */
	public void requestLogin(RentevoLiveEventListener _listener) {
		_listener.onEvent(isLogined() ? NexusHal.RENTEVO_lIVE_LOGINED : NexusHal.RENTEVO_LIVE_NEED_LOGIN);
	}

	/** Opens the Rentevo Live app's page. */
	public void reqeustRentevoLiveApp() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GvUtils.openUrl(mActivity, LIVE_APP_URL);
			}
		});
	}

	/** Keeps LiveNet's login answer; a null uid (refused or failed login) clears the login. */
	public void setLoginString(String uid, String away, String sess, String sig) {
		SharedPreferences.Editor editor = prefs().edit();
		// A null or empty uid clears all seven login keys; the "session" key is left to
		// saveSession.
		if (uid != null && uid.length() > 0) {
			// The record order is uid|sess|sig|away, not the parameter order: uid "7", away "a",
			// sess "s", sig "g" give "7|s|g|a".
			editor.putString("login_string", uid + "|" + sess + "|" + sig + "|" + away);
			editor.putString("uid", uid);
			editor.putString("away", away);
			editor.putString("sess", sess);
			editor.putString("sig", sig);
			editor.putString("id", mInputId);
			editor.putString("pw", mInputPw);
		} else {
			editor.remove("login_string").remove("uid").remove("away").remove("sess").remove("sig").remove("id")
					.remove("pw");
		}
		// commit writes at once, so the isLogined call in updateButtonLook sees the new value.
		editor.commit();
		// The button change is posted to the UI thread, so this method can run on any thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateButtonLook();
			}
		});
	}

	public void saveSession(String session) {
		SharedPreferences.Editor editor = prefs().edit();
		// A null session removes the key, which getRequestFriendListParam then sends as empty.
		if (session != null)
			editor.putString("session", session);
		else
			editor.remove("session");
		editor.commit();
	}

	/** Greets the logged-in user in FrameWelcomback for a few seconds. */
	public void showWelcomBack(String uid) {
		updateButtonLook();
		final View frame = mActivity.findViewById(R.id.FrameWelcomback);
		TextView text = (TextView) mActivity.findViewById(R.id.WelcomText);
		// When the layout lacks the frame or text, only the button look is updated.
		if (frame == null || text == null)
			return;
		text.setText(mActivity.getString(R.string.live_welcom, uid));
		frame.setVisibility(View.VISIBLE);
		// After WELCOME_SHOW_MS (3000 ms) the frame is hidden with GONE, so it no longer takes
		// space.
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				frame.setVisibility(View.GONE);
			}
		}, WELCOME_SHOW_MS);
	}

	public String getConnectUrl() {
		return LIVE_LOGIN_URL;
	}

	/** The login request's form body. */
	public String getConnectHeader() {
		String[] info = mVerificationInfo;
		// Every text value is URL-encoded, so id "a b" and password "p&1" go as
		// "id=a+b&password=p%261"; gid, sale_cd and company go as plain numbers.
		return "id=" + encode(mInputId) + "&password=" + encode(mInputPw) + "&gid=" + mGid + "&sale_cd=" + mSaleCd
				+ "&company=" + mCompany + "&phone=" + encode(info[0]) + "&device_id=" + encode(info[1])
				+ "&android_id=" + encode(info[2]) + "&model=" + encode(info[3]) + "&os_version="
				+ encode(info[4]) + "&language=" + encode(info[5]) + "&carrier=" + encode(info[6]);
	}

	public String getRequestFriendListParam() {
		SharedPreferences p = prefs();
		// uid and sess come from the login record and session from saveSession; a missing one goes
		// as an empty value.
		return "uid=" + encode(p.getString("uid", null)) + "&sess=" + encode(p.getString("sess", null))
				+ "&session=" + encode(p.getString("session", null)) + "&gid=" + mGid;
	}

	public String getRequestJoinFriendParam() {
		// Uses the friend id LiveBridge.joinFriend stored last, so a second join before LiveNet
		// reads it replaces the first.
		return getRequestFriendListParam() + "&friend=" + encode(mJoinFriendId);
	}

	public void sendFriendList(JSONObject json) {
		callPage("onFriendList", json);
	}

	public void sendJoinFriendResult(JSONObject json) {
		callPage("onJoinFriend", json);
	}

	private void callPage(String function, JSONObject json) {
		// The JSON text is a JavaScript object literal, so the page's function gets an object;
		// loadUrl is a WebView call, which Android expects on the UI thread.
		if (mWebView != null)
			mWebView.loadUrl("javascript:" + function + "(" + json.toString() + ")");
	}

	private void updateButtonLook() {
		if (mLiveButton != null)
			mLiveButton.setLoginedLook(isLogined());
	}

	private SharedPreferences prefs() {
		return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String encode(String value) {
		// Null becomes an empty value rather than the text "null".
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this branch is not reached in practice.
			return "";
		}
	}

	/** What the Live page's JavaScript calls (window.RentevoLive). */
	private class LiveBridge {

		@JavascriptInterface
		public void requestFriendList() {
			runLiveNet(LiveNet.LIVE_NET_FRIEND_LIST);
		}

		@JavascriptInterface
		public void joinFriend(String friendUid) {
			// Stored before LiveNet starts, since getRequestJoinFriendParam reads it.
			mJoinFriendId = friendUid;
			runLiveNet(LiveNet.LIVE_NET_JOIN_FRIEND);
		}

		private void runLiveNet(final String type) {
			// Posted to the UI thread because AsyncTask.execute must be called from there.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new LiveNet(mActivity).execute(type);
				}
			});
		}
	}
}
