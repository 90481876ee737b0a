/*
 * Hosts the game's GL surface and passes platform events to and from native code. onCreate builds
 * the views, records whether READ_CONTACTS is granted and registers the Live button, and
 * onCircleGameStart attaches the gift listener once the game starts. The Live button,
 * showPermissionPopup, onRequestPermissionsResult, settingPermission and onActivityResult form one
 * loop that keeps asking for contacts access; they share the havePermission flag and reuse the
 * same two request codes for the permission request and the settings screen. Gift results, Live
 * login events and back presses become Natives.handleCletEvent calls or renderer key events, and
 * native code reads login state through the getRentevoLive methods.
 */
package com.rentevo.jt2012.global;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.rentevo.circle.CircleManager;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.circle.view.GvViewController;
import com.rentevo.jt2012.ui.SkeletonUIControllerView;
import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.NexusGLRenderer;
import com.rentevo.nexus2.NexusHal;
import com.rentevo.nexus2.carrier.play.IabHelper;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.RentevoGiftListener;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.live.RentevoLiveButton;
import com.rentevo.nexus2.ui.NexusSound;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.rentevo.CCGXNative.CCGXActivity;
import org.rentevo.CCGXNative.CCGXGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher activity: wires the cocos2d-x GL view, Rentevo Live login gated on READ_CONTACTS,
 * offerwall gifts, analytics sessions and in-app billing results.
 */
public class SkeletonLauncher extends CCGXActivity implements
		RentevoGiftListener {

	public ProgressDialog dialog;
	/**
	 * True once READ_CONTACTS is granted, set by the check in onCreate, a granted permission
	 * result or a recheck after the settings screen returns. Only onCreate ever sets it to false,
	 * and the Live button reads it to choose between opening Live and asking for the permission.
	 */
	public boolean havePermission;

	/**
	 * Request code whose grant leads to the login dialog; settingPermission also uses it for the
	 * settings screen, so onActivityResult rechecks the permission when that screen returns.
	 */
	private final int MY_PERMISSION_READ_CONTACTS_REQUEST_LOGIN = 3030;
	/**
	 * Request code used when the user is already logged in, so a grant opens the Live startup page
	 * instead of the login dialog.
	 */
	private final int MY_PERMISSION_READ_CONTACTS_LOGINED = 3040;

	/**
	 * Static and public, so code outside this activity can reach the two views built in onCreate.
	 */
	public static ImageView inquiryButton1, inquiryButton2;

	/**
	 * Language code read in onCreate; both permission dialogs test it with contains("ko").
	 */
	private String language;

	// IAB
	private IabHelper iabHelper;

	private String productId;
	private String itemName;
	private int itemSequence;

	private int checkCode = 0;
	public int errorCode = 0;
	public int subErrorCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		System.out.println("+----------------------------------------+");
		System.out.println("|---------- SkeletonLauncher ------------|");
		System.out.println("+----------------------------------------+");

		// [start] permission check
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			// Records the permission state once at start-up so the Live button click can branch
			// without asking the system again.
			havePermission = false;
		} else {
			havePermission = true;
		}
		// [stop] permission check

		myActivity = this;

		Locale mLocale = getResources().getConfiguration().locale;
		language = mLocale.getLanguage();

		// The layout must be set before any findViewById below, which would otherwise find
		// nothing.
		setContentView(R.layout.main);

		CircleManager.shared().setGcmListener(this);
		CircleManager.shared().initialize(this, this);

		mGLView = (CCGXGLSurfaceView) findViewById(R.id.CCGXGLSurfaceView);
		// for cocos2d-x display a sprite,when used onscreen keyboard
		((Cocos2dxGLSurfaceView) mGLView)
				.setTextField((Cocos2dxEditText) findViewById(R.id.textField));

		// setting version
		setVerionView((TextView) NexusGLActivity.myActivity
				.findViewById(R.id.versionTxt));
		// set View Size
		GvUtils.log("##### gameScreenWidth" + gameScreenWidth);
		// Large screens are clamped to an 800 by 480 game area: 1280x720 becomes 800x480, while
		// 1024x600 keeps its size because its height is under 700.
		if (gameScreenWidth >= 1024 && gameScreenHeight >= 700) {
			gameScreenWidth = 800;
			gameScreenHeight = 480;
		}

		uiViewControll = (SkeletonUIControllerView) findViewById(R.id.UIView01);
		Natives.setUIListener(uiViewControll);

		setVerionView((TextView) NexusGLActivity.myActivity
				.findViewById(R.id.versionTxt));
		// Skipped when txtVersion is null, so a missing version view does not throw here.
		if (txtVersion != null) {
			txtVersion.setText(version);
		}

		// inquiry buttons (terms / privacy), hidden until Natives.showInquiryButtons
		inquiryButton1 = new ImageView(this);
		inquiryButton1.setImageResource(R.drawable.btn_inquiry1);
		inquiryButton1.setVisibility(View.INVISIBLE);
		// Anchored bottom-left over the GL view; the second button is anchored bottom-centre.
		addContentView(inquiryButton1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		setInquiryButton1();
		inquiryButton2 = new ImageView(this);
		inquiryButton2.setImageResource(R.drawable.btn_inquiry2);
		inquiryButton2.setVisibility(View.INVISIBLE);
		addContentView(inquiryButton2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setInquiryButton2();

		// SETUP PROFILE for Rentevo Live!
		RentevoLive.shared().initialize(this, GvProfileData.getGid(),
				GvProfileData.getSale_cd(), GvProfileData.getCompany());

		// Device details are set right after initialize and before the button is registered and
		// checkLogin runs.
		RentevoLive.shared().setVerificationInfo(
				GvUtils.getPhoneNumber(SkeletonLauncher.this),
				GvUtils.getDeviceID(SkeletonLauncher.this),
				GvUtils.getAndroidID(SkeletonLauncher.this),
				GvUtils.getPhoneModel(), GvUtils.getOsVersion(),
				GvUtils.getLanguageCode(),
				GvUtils.getCarrierName(SkeletonLauncher.this));

		RentevoLiveButton liveButton = (RentevoLiveButton) findViewById(R.id.buttonLive);
		// Three outcomes: with the permission and a login, the Live startup page opens; with the
		// permission but no login, the login dialog shows; without the permission, a notice asks
		// for it with the request code that matches the current login state.
		liveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (havePermission == true) {
					if (RentevoLive.shared().isLogined() == true) {// 게임빌 라이브 로그인
																	// 되어 있는 경우

						System.out.println("+-------------------------------");
						System.out.println("|Logined\t ");
						System.out.println("+-------------------------------");
						RentevoLive.shared().openRentevoLive(
								RentevoLive.shared().getLoginStartupUrl());

					} else {// 게임빌 라이브 로그인 되어 있지 않은 경우

						System.out.println("+-------------------------------");
						System.out.println("|not logined\t ");
						System.out.println("+-------------------------------");
						RentevoLive.shared().showLoginDialogue();

					}
				} else {

					new Thread(new Runnable() {
						public void run() { // UI 액션이나 토스트등의 UI Action을 처리할 수 없습니다.
												// UI Action을 처리하기 위해서는 runOnUiThread
							runOnUiThread(new Runnable() { // UI 관련 동작 작성
								@Override
								public void run() {
									// Login state is read when the popup is built, so the chosen
									// request code fixes what a later grant does: open Live if
									// logged in, otherwise show the login dialog.
									if (RentevoLive.shared().isLogined()) { // 만약 겜빌 로그인 되어 있을 경우
										showPermissionPopup(MY_PERMISSION_READ_CONTACTS_LOGINED);
									} else {
										showPermissionPopup(MY_PERMISSION_READ_CONTACTS_REQUEST_LOGIN);
									}
								}
							});
						}
					}).start();
				}
			}
		});

		RentevoLive.shared().setLiveButton(liveButton);
		// Runs after setLiveButton, so the button is already registered with RentevoLive when the
		// login state is checked.
		RentevoLive.shared().checkLogin();

		initializeSound();

		Crashlytics.start(this);

		// The helper is kept in iabHelper so onDestroy can dispose it, while onActivityResult asks
		// IABManager for it again each time.
		IABManager.getInstance().initialize(false);
		iabHelper = IABManager.getInstance().getIABHelper();

	}

	@Override
	public void onCircleGameStart() {
		// Gift setup waits for this game-start callback rather than onCreate, and runs after the
		// base class handling.
		super.onCircleGameStart();

		RentevoGift.connect(SkeletonLauncher.this,
				GvProfileData.getCpiAppKey(), GvProfileData.getGid(),
				GvProfileData.getSale_cd(), GvProfileData.getCompany());
		ImageButton offerButton = (ImageButton) GvViewController.shared()
				.getView(GvViewController.VIEW_OFFERWALL_BUTTON);
		// setGiftListener(this) below routes fetch results to onGetGift and onGetGiftFailed.
		RentevoGift.setOfferwallButton(offerButton);
		RentevoGift.setConfirmType(0);
		RentevoGift.setGiftListener(this);
	}

	private void initializeSound() {

		NexusSound.initSounds(NexusGLActivity.myActivity.getBaseContext(),
				3);

	}

	@Override
	protected void onStart() {
		super.onStart();

		System.out.println("+-----------------------------");
		System.out.println("| onStart()");
		System.out.println("+-----------------------------");

		// Session start for CPI
		RentevoGift.startSession();

		// Gift and Flurry sessions open here and close in onStop, so each visible period of the
		// activity is one session.
		FlurryAgent.onStartSession(this, GvProfileData.getFlurryApiKey());

	}

	@Override
	protected void onStop() {
		super.onStop();

		System.out.println("+-----------------------------");
		System.out.println("| onStop()");
		System.out.println("+-----------------------------");

		// Session end for CPI
		RentevoGift.endSession();

		// FLURRY ANALYTICS!!!!!!!!!
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("+-----------------------------");
		System.out.println("| onPause()");
		System.out.println("+-----------------------------");

		// Stops any running vibration when the activity leaves the foreground, so it does not
		// continue while the game is hidden.
		Natives.hapticVibrateStop();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Disposed after super.onDestroy and then nulled, so a second call skips it.
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}

	}

	/**
	 * Billing gets first refusal on every result; only unhandled results reach the base class and
	 * CircleManager, and every result when IABManager has no helper. The permission and finish
	 * handling below runs either way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (IABManager.getInstance().getIABHelper() == null
				|| !IABManager.getInstance().getIABHelper()
						.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);

			CircleManager.shared().activityResult(requestCode, resultCode,
					data);

		} else {
			Log.d("IAB V3", "onActivityResult handled by IabHelper.");
		}

		// This fixed code closes the activity whatever the result code, after the result has
		// already been passed on above.
		if (requestCode == 22229) {
			GvUtils.log("+---- GvLib_GvActivity On Activity Finish ------");
			finish();
		}
		// The settings screen opened by settingPermission returns here. If access is still denied
		// the settings notice shows again, so the user loops until granting or pressing cancel; a
		// grant only sets the flag and does not open the login dialog.
		if (requestCode == MY_PERMISSION_READ_CONTACTS_REQUEST_LOGIN) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				settingPermission();
			} else {
				havePermission = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so the keys handled below are consumed; only the default branch takes the
		// superclass answer.
		boolean value = true;

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Back is not passed to the system; it becomes a press of MH_KEY_SOFT3 for the
			// renderer, so the activity does not close on back.
			NexusGLRenderer.setTouchEvent(NexusHal.MH_KEY_PRESSEVENT, NexusHal.MH_KEY_SOFT3, 0, 0);
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			// Flag 1 is AudioManager.FLAG_SHOW_UI, so the system volume panel appears; returning
			// true keeps the system from changing the volume a second time.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 1);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 1);
			break;

		default:
			// Any other key goes to CCGXActivity, and its answer is returned.
			value = super.onKeyDown(keyCode, event);
			break;
		}

		return value;
	}

	@Override
	public void onGetGiftFailed(String reason) {
		// Tells the native side the gift fetch failed; -1 marks no coin and no item count.
		Natives.handleCletEvent(NexusHal.NEXUS_CPI_GIFT_FAIL_EVENT, -1, -1, 0);
	}

	@Override
	public void onGetGift(JSONObject json) {
		JSONArray gift = null;

		try {
			// A missing or non-array "gift" key leaves gift null, and then nothing is confirmed,
			// sent or shown.
			gift = json.getJSONArray("gift"); // get gift array from JSON Object
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (gift != null) {
			int itemUseCnt = 0;
			int vicCoin = 0;
			int numberOfGift;

			StringBuffer message = new StringBuffer();
			try {
				numberOfGift = gift.length();

				message.append("보상 받았습니다.\n");

				// Each entry is read as an object with string name and value; every entry is
				// listed in the toast, whatever its name.
				for (int i = 0; i < numberOfGift; i++) {
					String name = gift.getJSONObject(i).getString("name");
					String value = gift.getJSONObject(i).getString("value");

					message.append("name : " + name + "\n");
					message.append("value : " + value + "\n");

					// 유저에게 주는 겜빌 화폐..

					if (name.equals("VC1")) {
						// Only entries named "VC1" add to the coin total, e.g. values "10" and "5"
						// give 15. A non-numeric value ends the sum like a JSON error.
						vicCoin += Integer.parseInt(value);
					}

				}

			} catch (JSONException | NumberFormatException e) {
				// After a failure mid-loop the code below still runs with what was gathered:
				// entries VC1 "10" then VC1 "x" still confirm the gift and send 10.
				e.printStackTrace();
			}

			// Confirm Rentevo Gift!!!!!!!!!!!!!!
			RentevoGift.confirmRentevoGift(json.toString());
			// Hands the summed coin total to the native side; itemUseCnt is always 0 here.
			Natives.handleCletEvent(NexusHal.NEXUS_CPI_GIFT_EVENT, vicCoin, itemUseCnt, 0);

			Toast toast = Toast.makeText(this, message.toString(),
					Toast.LENGTH_LONG);
			// Shown near the top, 150 pixels down, with the full name and value list.
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 150);
			toast.show();

		}
	}

	/**
	 * Shows a non-cancelable notice before the system request. The positive button passes flag to
	 * requestPermission as the request code, and onRequestPermissionsResult picks its branch from
	 * it. The negative button only closes the dialog, leaving havePermission false, so the next
	 * Live press asks again.
	 */
	public void showPermissionPopup(int flag) {

		String title;
		String message;
		String positive;
		String negative;

		if (language.contains("ko")) {
			title = "접근권한의 고지";
			message = "게임빌 라이브 로그인을 위해서는 주소록 권한 획득이 필요합니다.";
			positive = "계속";
			negative = "취소";
		} else {
			title = "접근권한의 고지";
			message = "게임빌 라이브 로그인을 위해서는 주소록 권한 획득이 필요합니다.";
			positive = "계속";
			negative = "취소";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// flag is captured by the anonymous listener, so it must stay effectively
						// final.
						requestPermission(flag);
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {

                    @Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	@Override
	public byte[] getRentevoLiveID() {
		// A null ID or one shorter than three characters becomes "none", so "ab" returns the bytes
		// of "none"; getBytes uses the platform default charset.
		String rtn = RentevoLive.shared().getLoginId();

		if (rtn == null || rtn.length() < 3)
			rtn = "none";
		return rtn.getBytes();
	}

	@Override
	public byte[] getRentevoLivePW() {
		// Only null is replaced with "none"; unlike the ID, there is no length check.
		String rtn = RentevoLive.shared().getLoginPw();

		if (rtn == null)
			rtn = "none";

		return rtn.getBytes();
	}

	@Override
	public int isRentevoLiveLogined() {
		// Returns 1 only when the login string has at least three characters, so "abc" gives 1 and
		// "ab" gives 0; it does not consult isLogined.
		String loginString = RentevoLive.shared().getLoginString();

		if (loginString == null || loginString.length() < 3)
			return 0;
		return 1;
	}

	@Override
	public void reqestRentevoLiveLogin() {


		GvUtils.log("+-------------------------------");
		GvUtils.log("|\trequesRentevoLiveLogin \t");
		GvUtils.log("+-------------------------------");


		// Returns at once; the login outcome arrives later through the listener below.
		RentevoLive.shared().requestLogin(
				new RentevoLive.RentevoLiveEventListener() {
					@Override
					public void onEvent(int _eventParam) {
						GvUtils.log("+-------------------------------");
						GvUtils.log("|RentevoLiveEventListener \tonEvent "
								+ _eventParam);
						GvUtils.log("+-------------------------------");

						// Forwards each Live login event parameter to native code unchanged.
						Natives.handleCletEvent(
								NexusHal.NEXUS_RENTEVO_LIVE_EVENT,
								_eventParam, 0, 0);
					}

				});
	}

	@Override
	public void requestRentevoLiveApp() {
		RentevoLive.shared().reqeustRentevoLiveApp();

	}

	public void requestPermission(int flag) {
		System.out.println("+-------------------------------");
		System.out.println("|\trequestPermission() " + " \t ");
		System.out.println("+-------------------------------");

		// The array holds one permission, which is why onRequestPermissionsResult reads only
		// grantResults[0].
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.READ_CONTACTS }, flag);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case MY_PERMISSION_READ_CONTACTS_REQUEST_LOGIN:
			// An empty grantResults, which happens when the request is interrupted, counts as a
			// denial and leads to settingPermission.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 권한 허가
				havePermission = true;

                System.out.println("not login");
                // After a grant the login dialog opens straight away, finishing the action the
                // Live button started.
                RentevoLive.shared().showLoginDialogue();

			} else {
				settingPermission();
			}
			break;
		case MY_PERMISSION_READ_CONTACTS_LOGINED:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 권한 허가
				havePermission = true;
				// Already logged in, so a grant goes directly to the Live startup page.
				RentevoLive.shared().openRentevoLive(
						RentevoLive.shared().getLoginStartupUrl());
			} else {
				settingPermission();
			}
			break;
		}

	}

	/**
	 * Shown after a denial. The positive button opens the settings details page for the package
	 * named in the URI, falling back to the app list if no activity handles that. Both are started
	 * with the login request code, so onActivityResult rechecks the permission on return, and the
	 * negative button only closes the dialog.
	 */
	public void settingPermission() {

		String title, message, positive, negative;

		if (language.contains("ko")) {
			title = "접근권한획득";
			message = "게임빌 라이브 로그인을 위해 주소록 권한 획득은 필수사항이므로 허용을 선택해 주십시요.";
			positive = "설정";
			negative = "취소";
		} else {
			title = "접근권한획득";
			message = "게임빌 라이브 로그인을 위해 주소록 권한 획득은 필수사항이므로 허용을 선택해 주십시요.";
			positive = "설정";
			negative = "취소";
		}

		Log.d("AppActivity", "READ_CONTACTS deny don't review");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						try {
							Intent intent = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
									.setData(Uri.parse("package:com.rentevo.jt2012.global"));
							startActivityForResult(intent,
									MY_PERMISSION_READ_CONTACTS_REQUEST_LOGIN);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
							startActivityForResult(intent,
									MY_PERMISSION_READ_CONTACTS_REQUEST_LOGIN);
						}
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * inquiryButton1 is made in onCreate before this is called.
	 */
	public void setInquiryButton1() {

		// Each tap opens the terms page through Natives.openUrl; the listener relies on onCreate
		// having created the view.
		inquiryButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Natives.openUrl("http://m.publisher.example/login/terms.php?mode=terms");
			}
		});
	}

	public void setInquiryButton2() {

		inquiryButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works like the first button but opens the privacy mode of the same page.
				Natives.openUrl("http://m.publisher.example/login/terms.php?mode=privacy");
			}
		});
	}



	@Override
	public void requestPurchaceIAP(int _itemSequence, String _productId) {

		// Passes the sequence and product ID to IABManager unchanged, with no checks here.
		IABManager.getInstance().startPurchase(_itemSequence, _productId);
	}

}
