/*
 * Decides whether a certification screen must run before the game continues, and computes the
 * shared screen size and scale base that the static pixel helpers read. onCreate saves the app
 * version and any launch extras into GvProfileData, derives a rotation from the manifest
 * orientation, and sizes the screen. It builds a DrmView and loading dialog only when
 * certification is still pending. It registers mMessageHandler with GvMessageManager, whose
 * numbered messages drive dialogs, frame visibility and the hand-off. That hand-off runs
 * callGameActivitIntent, an optional expansion download, startLauncher, then
 * CircleManager.authFinished and finishing with result 44449.
 */
package com.rentevo.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.manager.GvMessageManager;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.utils.GvLoadingDialog;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.circle.view.DrmView;
import com.rentevo.lib.downloader.GvDownloadHelper;

import java.util.Locale;

@SuppressWarnings("unused")
public class GvDrmActivity extends Activity{
	
	/**
	 * These four are static, so the last onCreate's values serve every caller of getRatioPx and
	 * getScreenWidth; scaleBase stays 0 until onCreate computes it.
	 */
	private static int rotation=0;
	private static int screenWidth = 400;
	private static int screenHeight = 800;
	private static float scaleBase=0f;
	
	private String androidScheme= "rentevo";

	/**
	 * Non-null only when certification is pending (see onCreate), so every use below checks for
	 * null first.
	 */
	private DrmView drmView = null;

	private String version;
	/**
	 * Created together with drmView, so messages 6 and 7 do nothing when no certification screen
	 * exists.
	 */
	private GvLoadingDialog loading = null;

	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that created the
	 * activity. Other code reaches it through GvMessageManager, and msg.what selects the action.
	 */
	private final Handler mMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Show loading; exceptions from show (for example, a window that is gone) are
			// swallowed.
			case 6:
				if (loading != null) {
					GvUtils.log("MSG_LOADING_SHOW");
					try {
						loading.setCancelable(true);//press back key to cancel
						loading.show();
					} catch (Exception e) {
					}
				}
				break;

			case 7:
				if (loading != null) {
					GvUtils.log("MSG_LOADING_HIDE");
					try {
						loading.cancel();
					} catch (Exception e) {
					}
				}
				break;

			// Blocking failure: marks the profile as needing confirmation again and shows a dialog
			// that can't be cancelled, whose OK finishes the activity.
			case 10:
				GvUtils.log("+-------------------------------");
				GvUtils.log("|	MSG_AUTH_EXECPTION_BLOCK	AlertDialog "+msg.arg1);
				GvUtils.log("+-------------------------------");
				GvProfileData.setNeedAuthConfirm(GvDrmActivity.this,
						GvProfileData.AUTH_NEED_CONFIRM);
				Dialog alertDialog = new AlertDialog.Builder(GvDrmActivity.this)
						.setTitle("경고")
						.setMessage((String) msg.obj)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finishActivity();
									}
								}).create();
				alertDialog.setCancelable(false);
				alertDialog.show();
				break;

			case 11:
			case 12:
				GvUtils.log("+-------------------------------");
				GvUtils.log("|DRM	MSG_AUTH_EXECPTION_PASS	 "+msg.obj);
				GvUtils.log("+-------------------------------");

				// Code 12 skips the dialog and continues straight on when the auth option is
				// disabled; code 11 always shows the dialog, and its OK continues the launch.
				if (GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH)
						&& msg.what==12) {
					callGameActivitIntent();
				} else {
					Dialog alertDialog_passed = new AlertDialog.Builder(GvDrmActivity.this)
							.setTitle("경고")
							.setMessage((String) msg.obj)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											callGameActivitIntent();
										}
									})
							.create();
					alertDialog_passed.show();
				}
				break;

			case 13:
				GvUtils.log("MSG_AUTH_HIDE_TERMS_FRAME");
				if (drmView != null) {
					drmView.findViewById(DrmView.CERTIFIY_SUB_LAYOUT_1)
							.setVisibility(View.INVISIBLE);
				}
				break;

			case 14:
				GvUtils.log("MSG_AUTH_SHOW_SMS_FRAME");
				if (drmView != null) {
					drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT)
							.setVisibility(View.VISIBLE);
					TextView text = (TextView) drmView
							.findViewById(DrmView.CERTIFIY_MESSAGE_SMS_TEXT_VIEW);
					
					// Circle mode 3 uses the wording without the brand prefix.
					if(GvProfileData.getCircleMode()==3){
						text.setText("각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
					}else{
						text.setText("게임빌의 각종 혜택이 담긴 푸시 및 SMS 알림 동의를 하시겠습니까?");
					}

					// Setting the same params again calls requestLayout, so the view remeasures
					// after the text change.
					ViewGroup.LayoutParams p = text.getLayoutParams();
					text.setLayoutParams(p);
				}
				break;

			case 15:
				GvUtils.log("MSG_AUTH_HIDE_SMS_FRAME");
				if (drmView != null) {
					drmView.findViewById(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT)
							.setVisibility(View.INVISIBLE);
				}
				break;

			// SSL failure: the dialog can't be dismissed and its OK ends the activity.
			case 17: {
				Dialog errorAlert = new AlertDialog.Builder(GvDrmActivity.this)
						.setTitle("SSL Error")
						.setMessage("SSL 보안 이슈로 종료 후 재 시작해 주셔야 합니다.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finishActivity();
									}
								}).create();
				errorAlert.setCancelable(false);
				errorAlert.show();
				break;
			}

			case 18:
				GvUtils.log("MSG_CALL_ACTIVITY");
				callGameActivitIntent();
				break;
			}
		}
	};

	public void setAndroidScheme(String _androidSheme) {
		androidScheme = _androidSheme;
	}

	@SuppressWarnings("static-access")
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		GvUtils.log("+--------------------");
		GvUtils.log("| GvDrmActivity onCreate");
		GvUtils.log("+--------------------");
		
		armPassed = false;

		// Falls back to "1.0.0" if the package lookup fails, so GvProfileData always receives a
		// version string.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "1.0.0";
		}

		GvProfileData.setApp_ver(version);

		Intent intent = getIntent();
		Bundle _newsBundle = intent.getExtras();

		// Without extras, the news, event and callback values are explicitly reset to null.
		if (_newsBundle != null) {
			System.out.println("+--------------------");
			System.out.println("| GvDrmActivity addressId => "+_newsBundle.getString("addressId"));
			System.out.println("+--------------------");
			GvProfileData.setGvNewsParam(_newsBundle.getString("addressId"));
			GvProfileData.setGvEventParam(_newsBundle.getString("eventId"));
			String _url=_newsBundle.getString("callback");
			GvProfileData.setC2dmCallbackUrl(_url);
			// A callback URL containing "addressId" overrides the news param with the text after
			// it; idx+10 skips the 9-character name plus one separator, e.g. "x?addressId=77"
			// yields "77".
			if(_url!=null && _url.contains("addressId")){
				int idx= _url.indexOf("addressId");
				String _addr = _url.substring(idx+10, _url.length());
				GvProfileData.setGvNewsParam(_addr);				
			}

		} else {
			GvProfileData.setGvNewsParam(null);
			GvProfileData.setGvEventParam(null);
			GvProfileData.setC2dmCallbackUrl(null);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// A portrait manifest orientation maps to ROTATION_180 and anything else to ROTATION_90.
		// If the lookup fails, rotation keeps its earlier static value (0 at first), which takes
		// the portrait branch below.
		try {
			ComponentName cn = new ComponentName(getPackageName(), getClass().getName());
			ActivityInfo aInfo = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
			GvUtils.log("+------------------------------");
			GvUtils.log("| GvDrmActivity.screenOrientation = " + aInfo.screenOrientation);
			GvUtils.log("+------------------------------");

			// rotation is passed on to DrmView
			if (aInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {					
				rotation = Surface.ROTATION_180;
			}else{
				rotation = Surface.ROTATION_90;
			}
		} catch (PackageManager.NameNotFoundException e) {
			GvUtils.log("+------------------------------");
			GvUtils.log("| GvDrmActivity  NameNotFoundException");
			GvUtils.log("+------------------------------");
			e.printStackTrace();
		}
				
			
		GvUtils.log("+--------------------");
		GvUtils.log("| GvDrmActivity rotation "+rotation);
		GvUtils.log("| GvDrmActivity metrics.widthPixels "+metrics.widthPixels);
		GvUtils.log("| GvDrmActivity metrics.heightPixels "+metrics.heightPixels);
		GvUtils.log("+--------------------");
		// Landscape: width is the longer side. For 1920x1080 the ratio is 1.777, so scaleBase =
		// 480*1.777 ≈ 853; for 1280x800 the ratio is 1.6, so scaleBase = 800.
		if ( (rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270) ) {//가로모드
			if (metrics.widthPixels > metrics.heightPixels) {
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			} else {
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			float ratio = (float) screenWidth / (float) screenHeight;
			if (ratio > 1.666f) { 
				scaleBase = 480 * ratio;
			} else {
				scaleBase = 800; 
			}
		} else { //세로모드

			// Portrait: width is the shorter side. For 800x1280 the ratio is 1.6, so scaleBase =
			// 800/1.6 = 500; for 1080x1920 the ratio is 1.777, so scaleBase = 480.
			if (metrics.widthPixels < metrics.heightPixels) {
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			} else {
				screenWidth = metrics.heightPixels;
				screenHeight = metrics.widthPixels;
			}
			float ratio = (float) screenHeight / (float) screenWidth;
			if (ratio < 1.666f) { 
				scaleBase = 800 / ratio;
			} else {
				scaleBase = 480; 
			}
		}

		// When this condition fails, no content view is set and drmView stays null;
		// startGameActivity then proceeds directly.
		if (	
				needsAuth() && !GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH)
				&& GvProfileData.getAuthConfrimState(this) != GvProfileData.AUTH_CONFIRMED) {
			drmView = new DrmView(this, rotation);
			loading = new GvLoadingDialog(this);
		}

		if (drmView != null) {
			setContentView(drmView);
		}

		GvMessageManager.shared().setMessageHandler(mMessageHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GvUtils.log("+------------------------------");
		GvUtils.log("| GvDrmActivity  onResume");
		GvUtils.log("+------------------------------");
		
		// Runs on every resume, not just the first.
		if (drmView != null) {
			drmView.init(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back always ends the activity through finishActivity, with its result code; other keys
		// keep the default handling.
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


		GvUtils.log("+------------------------------");
		GvUtils.log("| GvDrmActivity  onDestroy()");
		GvUtils.log("+------------------------------");

		if(drmView !=null){
			drmView.removeAllViews();
			drmView.release();
		}

		drmView = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GvUtils.log("+---- GvDrmActivity On Activity Result ------");
		GvUtils.log("| requestCode : " + requestCode);
		GvUtils.log("| resultCode : " + resultCode);
		GvUtils.log("+-----------------------------------------");
	}

	/**
	 * Result code 44449 is what the caller receives in onActivityResult for every exit path here.
	 */
	private void finishActivity() {

		setResult(44449);
		finish();
	}
	
	/**
	 * True for network MCC "450" (South Korea), or MCC "0" with a default locale exactly equal to
	 * ko_KR or ko; other Korean locale variants don't match.
	 */
	public boolean needsAuth() { 
		GvUtils.log("+--------------------------");
		GvUtils.log("|needsAuth()");
		GvUtils.log("|getNetworkMcc = "+GvUtils.getNetworkMcc(this));
		GvUtils.log("|Locale.getDefault() = "+Locale.getDefault());
		GvUtils.log("+--------------------------");
		
		return 
		GvUtils.getNetworkMcc(this).equals("450")
		||
		(GvUtils.getNetworkMcc(this).equals("0")&&(Locale.getDefault().equals(Locale.KOREA)||Locale.getDefault().equals(Locale.KOREAN)));
	}

	private boolean armPassed=false; 

	/**
	 * Repeats onCreate's condition: a pending certification makes drmView visible, and every other
	 * case continues straight to the launch.
	 */
	public void startGameActivity() {
		GvUtils.log("+--------------------------");
		GvUtils.log("|startGameActivity()");
		if (
				needsAuth()&&!GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH)) {
			if (
					GvProfileData.getAuthConfrimState(this) == GvProfileData.AUTH_CONFIRMED) {
				GvUtils.log("|DRMLicensing TermsAccepted");
				GvUtils.log("+--------------------------");
				callGameActivitIntent();
			} else {
				GvUtils.log("|showCertificationFrame");
				showCertificationFrame();
			}
		} else {			
			callGameActivitIntent();
		}
	}

	private void showCertificationFrame() {
		if (drmView != null) {
			drmView.setVisibility(View.VISIBLE);
		}
	}

	public void callGameActivitIntent() {
		GvUtils.log("+--------------------------");
		GvUtils.log("|callGameActivitIntent()");
		GvUtils.log("+--------------------------");

		String expansionUrl = GvProfileData.getExpansionUrl();

		// A URL longer than 10 characters triggers the expansion download; the launch continues
		// only if downloadAdditionalFile returns true, otherwise the activity stays open.
		if (expansionUrl != null && expansionUrl.length() > 10) {

			boolean result = GvDownloadHelper.shared().downloadAdditionalFile(GvDrmActivity.this, GvProfileData.getExpansionUrl(),
					GvProfileData.getExpansionFileName(), GvProfileData.getExpansionFileSize());
			if (result) {
				startLauncher();
			}

		} else {

			startLauncher();

		}

	}
	/**
	 * The certification view is hidden before the launch, whether it happens now or after a delay.
	 */
	private void startLauncher() {
		if (drmView != null) {
			drmView.setVisibility(View.INVISIBLE);
		}

		if (needsDelayStart) {
			delayStart();
		} else {

			startLauncherActivity();
		}
	}
	
	/**
	 * authFinished is called before finishing, so the circle side is notified while this activity
	 * still exists.
	 */
	private void startLauncherActivity() {
		CircleManager.shared().authFinished();
		finishActivity();
	}

	/**
	 * Public so a caller can change the delay and enable it before the launch path runs; both are
	 * read only in startLauncher and delayStart.
	 */
	public int timeToWait = 800;// ms

	public boolean needsDelayStart = false;

	/**
	 * The new Handler binds to the calling thread's looper, so this must run on a looper thread
	 * (the UI thread here).
	 */
	private void delayStart() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				startLauncherActivity();
			}

		}, timeToWait);
	}

	/**
	 * Scales a design pixel value by screenWidth/scaleBase: in landscape 1280x800 (scaleBase 800),
	 * 100 becomes 160; in portrait 1080x1920 (scaleBase 480), 100 becomes 225.
	 */
	public static int getRatioPx(float _px){		
		return (int) (_px*screenWidth/scaleBase);
	}
	
	public static int getScreenWidth(){
		return screenWidth;
	}
	
}
