/*
 * Drives a game's lifecycle around a shared library layer through one lazily created instance that
 * the host activity calls into. initialize reads the JSON config, measures the screen, fills
 * GvProfileData and runs the auth check. That check either launches an activity for result or goes
 * straight to authFinished, which starts profile sending, news banners, push registration, the
 * airplane-mode receiver and the circle view, then calls onCircleGameStart. The activity forwards
 * start, resume, pause, stop, destroy and activityResult here. Library messages return through
 * mHandler and reach the CircleListener or GcmListener callbacks.
 */
package com.rentevo.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.rentevo.circle.gcm.GcmListener;
import com.rentevo.circle.gcm.GcmUtils;
import com.rentevo.circle.manager.GvDataManager;
import com.rentevo.circle.manager.GvMessageManager;
import com.rentevo.circle.news.GvBannerManager;
import com.rentevo.circle.news.GvInterstitialActivity;
import com.rentevo.circle.news.GvNews;
import com.rentevo.circle.profile.GvCheckAuth;
import com.rentevo.circle.profile.GvProfileData;
import com.rentevo.circle.profile.GvProfileSender;
import com.rentevo.circle.security.GvSecurity;
import com.rentevo.circle.security.GvTorchwood;
import com.rentevo.circle.utils.GvUtils;
import com.rentevo.circle.view.GvViewController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity, listeners and config between calls, so initialize must run before any method
 * that uses mActivity, mCircleData or mCircleListener.
 */
public class CircleManager {

	/**
	 * Built on the first shared() call; release() nulls it, so the next shared() builds a fresh
	 * instance.
	 */
	private static CircleManager myInstance;

	/**
	 * Set true on the first resume, and nothing in this class sets it back to false, so
	 * doJellyBeen runs on a later resume only if outside code clears it.
	 */
	public boolean pend;
	/**
	 * Set by authFinished; stop() ends the news session only when this is true.
	 */
	public boolean isGameStarted;
	/**
	 * Placeholder size until initializeScreenInfo overwrites both fields with the display's pixel
	 * size.
	 */
	public float screenWidth = 400.0f;
	public float screenHeight = 800.0f;
	
	/**
	 * Written by start, resume and pause; read only through isActivityPaused.
	 */
	private boolean isPaused;
	/**
	 * initialize resets this to false, so the first resume after each initialize runs doTorchwood.
	 */
	private boolean isFirst;
	/**
	 * Only ROTATION_180 or ROTATION_90 is assigned; it stays 0 if the activity info lookup fails.
	 */
	private int rotation;
	/**
	 * Reference length that getRatioPx divides by, set by initializeScreenInfo from the aspect
	 * ratio.
	 */
	private float scaleBase;
	private Activity mActivity;
	private GcmListener mGcmListener;
	private CircleJsonData mCircleData;
	private BroadcastReceiver airplanModeReceiver;
	private UnlockReceiver unlockReceiver;
	private CircleListener mCircleListener;
	/**
	 * Maps banner alias strings to address ids, filled from the config's aNewsBannerInfo in
	 * initializeNewsData.
	 */
	private HashMap<String, Integer> mNewsAliasMap;
	
	/**
	 * When true, needsAuthDisplay returns false, so requestAuth goes straight to authFinished.
	 */
	private boolean disableAuth = false;
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	GoogleCloudMessaging gcm;
	
	/**
	 * Not synchronized, so the first call should come from the main thread, which also lets the
	 * mHandler field bind to that thread's looper.
	 */
	public static CircleManager shared(){
		if(myInstance==null){
			myInstance = new CircleManager();
		}
		return myInstance;
	}
	
	/**
	 * Drops the static instance, the activity reference and the alias map only; receivers and
	 * views are released in destroy, not here.
	 */
	public void release() {
		myInstance = null;
		mActivity = null;
		
		if (mNewsAliasMap != null) {
			mNewsAliasMap.clear();
			mNewsAliasMap = null;
		}
	}

	public void initialize(Activity currentActivity, CircleListener cl) {
		// Reads the asset circleConfig.conf as bytes and decodes them with the platform default
		// charset.
		String strFile = new String(GvUtils.readFileFromAssete(currentActivity, "circleConfig.conf"));
		initialize(currentActivity, new CircleJsonData(
				strFile), cl);
		
	}
	
	/**
	 * Order matters: setProfileData loads the disable options that requestAuth checks through
	 * GvProfileData.isDisabled. initializeScreenInfo runs first so later calls such as
	 * getResolution see the real size.
	 */
	public void initialize(Activity currentActivity, CircleJsonData cData, CircleListener cl) {
		mActivity = currentActivity;
		mCircleListener = cl;
		mCircleData= cData;
		isGameStarted = false;
		// Reset so the next resume treats the run as a first start and calls doTorchwood again.
		isFirst = false;
		
		if (mNewsAliasMap == null) {
			mNewsAliasMap = new HashMap<String, Integer>();
		}

		initializeScreenInfo();
		GvViewController.shared().initialize(mActivity);
		setProfileData();
		requestAuth();
	}

	public void setGcmListener(GcmListener gl){
		mGcmListener = gl;
	}
	
	public CircleJsonData getCircleConfigData(){
		return mCircleData;
	}
	
	/**
	 * Can run more than once, for example when requestRentevoAuthAndTerms leads back to
	 * authFinished.
	 */
	public void addCircleViewToContentView(){
		
		GvUtils.log("+--------------------");
		GvUtils.log("| Add CircleView To ContentView");
		GvUtils.log("+--------------------");
		
		// content view 에 circle view 를 붙입니다.
		View circleView = mActivity.findViewById(GvViewController.CIRCLE_VIEW_ID);
		// Looks up CIRCLE_VIEW_ID first so a repeated call does not add a second copy of the view.
		if (circleView == null) {
			GvViewController.GvMainFrame view = GvViewController.shared().getCircleViewGroup();
			mActivity.addContentView(view, view.getLayoutParams());
		} 	

	}
	
	/**
	 * Does nothing if the circle view was never added.
	 */
	public void bringCircleViewsToFront() {

		View circleView = mActivity.findViewById(GvViewController.CIRCLE_VIEW_ID);
		if (circleView != null) {
			circleView.bringToFront();
		}
		
	}

	// CircleManager 초기화 할시 !
	public void requestAuth() {
		// Does nothing at all when mActivity is null, for example after destroy or release.
		if (mActivity != null) {
			// 보정코드 - getAuthConfrimState() = AUTH_FIRST 이면서 약관이 수락된 상태라면 인증 완료로 처리한다.
			if (GvProfileData.getAuthConfrimState(mActivity) == GvProfileData.AUTH_FIRST
					&& GvProfileData.isTermsAccepted(mActivity) == 1) {
				// The auth time is stored in seconds, e.g. 1,700,000,000,123 ms becomes
				// 1,700,000,000.
				GvProfileData.setNeedAuthConfirm(mActivity, GvProfileData.AUTH_CONFIRMED);
				GvProfileData.setCurrentAuthTime(mActivity, (System.currentTimeMillis() / 1000));
			}
			
			GvUtils.log("+------------------------------");
			GvUtils.log("| Auth Confirm State = " + GvProfileData.getAuthConfrimState(mActivity));
			GvUtils.log("+------------------------------");
			
			// The launch path needs all three: needsAuthDisplay true, the OPT_GV_AUTH option
			// enabled, and a state other than AUTH_CONFIRMED. Every other case ends in
			// authFinished.
			if(needsAuthDisplay() && !GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH) ){
				if (GvProfileData.getAuthConfrimState(mActivity) != GvProfileData.AUTH_CONFIRMED) {

					GvUtils.log("+------------------------------");
					GvUtils.log("| Call Start GvDrmActivity !!");
					GvUtils.log("+------------------------------");
					
					// The class is set by name, so it must be declared in the app manifest for
					// startActivityForResult to find it.
					Intent targetIntent = new Intent(Intent.ACTION_MAIN);
					targetIntent.setClassName(mActivity, "com.rentevo.lib.GvDrmActivity");

					// On this path authFinished is not called here; the result comes back through
					// activityResult with request code 44448.
					mActivity.startActivityForResult(targetIntent,
							44448);


				} else {
					// game call authFinished.
					GvUtils.log("+------------------------------");
					GvUtils.log("| Auth State Confirmed !!");
					GvUtils.log("+------------------------------");

					authFinished();
				}
			}else{
				GvUtils.log("+------------------------------");
				GvUtils.log("| Not need to display or Auth disabled");
				GvUtils.log("+------------------------------");
				authFinished();
			}

		}
	}

	/**
	 * Copies push-related extras from the launching intent into GvProfileData. With no extras, all
	 * three values are cleared to null, so stale values from an earlier launch do not remain.
	 */
	private void checkIntent(){
		Intent intent = mActivity.getIntent();
		Bundle news_data = intent.getExtras();
		
		// Bundle.getString returns null for a missing key, so each parameter may be set to null.
		if (news_data != null){
			GvProfileData.setGvNewsParam(news_data.getString("addressId"));
			GvProfileData.setGvEventParam(news_data.getString("eventId"));
			String url = news_data.getString("callback");
			GvProfileData.setC2dmCallbackUrl(url);
			
			if(url != null && url.contains("addressId"))
			{
				int index = url.indexOf("addressId");
				String str = url.substring(index+10, url.length());
				GvProfileData.setGvNewsParam(str);
			}
			
			GvUtils.log("+--------------------");
			GvUtils.log("| checkIntent addressId => " + news_data.getString("addressId"));
			GvUtils.log("| checkIntent eventId => " + news_data.getString("eventId"));
			GvUtils.log("| checkIntent callback => " + news_data.getString("callback"));
			GvUtils.log("+--------------------");
		
		}else{
			GvUtils.log("+--------------------");
			GvUtils.log("| checkIntent Bundle is null");
			GvUtils.log("+--------------------");
			
			GvProfileData.setGvNewsParam(null);
			GvProfileData.setGvEventParam(null);
			GvProfileData.setC2dmCallbackUrl(null);
		}
	}

	public Activity getCurrentActivity(){
		return mActivity;
	}
	
	/**
	 * Only clears the paused flag; the resume work happens in resume().
	 */
	public void start() {
		GvUtils.log("+------------------------------");
		GvUtils.log("|CircleManager start ");
		GvUtils.log("+------------------------------");
		
		isPaused = false;
	}

	public void resume() {
		GvUtils.log("+------------------------------");
		GvUtils.log("|CircleManager resume ");
		GvUtils.log("+------------------------------");
		
		isPaused = false;
		
		// The GvTorchwood calls below are skipped entirely when OPT_CIH_CHECK is disabled.
		if (!GvProfileData.isDisabled(GvProfileData.OPT_CIH_CHECK)) {
			if (isFirst == false) // 처음 실행일때
			{
				// pend is set before doTorchwood so a later resume cannot also start doJellyBeen.
				pend = true;
				doTorchwood();
				isFirst = true;
			} else if (pend != true) {
				doJellyBeen();
			}
		}
		
		// When the screen is locked, the resume callback is deferred until ACTION_USER_PRESENT
		// arrives. A receiver that an earlier locked resume registered still waits, so one unlock
		// resumes the game once.
		KeyguardManager kgMgr = (KeyguardManager)mActivity.getSystemService(Context.KEYGUARD_SERVICE);
		// In the locked case onCircleGameResume is not called here; UnlockReceiver calls it on
		// ACTION_USER_PRESENT.
		if(kgMgr.inKeyguardRestrictedInputMode())
		{
			if (unlockReceiver != null)
				return;
			IntentFilter unlockReceiverfilter = new IntentFilter();
            unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
            unlockReceiver = new UnlockReceiver();
            mActivity.registerReceiver(unlockReceiver, unlockReceiverfilter);
		}
		
		else
		{
			mCircleListener.onCircleGameResume();			
		}
		
	}

	/**
	 * Calls the resume callback once on unlock, then unregisters itself. Clearing the field lets a
	 * later locked resume register a new receiver.
	 */
	private class UnlockReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
        	{
        		mCircleListener.onCircleGameResume();
        		
        		if (unlockReceiver != null)
        		{
        			mActivity.unregisterReceiver(unlockReceiver);
        			unlockReceiver = null;
        		}
        	}
        } 
    }

	/**
	 * Only sets the flag reported by isActivityPaused.
	 */
	public void pause() {
		GvUtils.log("+------------------------------");
		GvUtils.log("|CircleManager pause ");
		GvUtils.log("+------------------------------");
		
		isPaused = true;
	}

	public void stop() {

		GvUtils.log("+------------------------------");
		GvUtils.log("|CircleManager stop ");
		GvUtils.log("+------------------------------");
		
		// A stop before authFinished has run skips GvNews.endSession.
		if (isGameStarted == true) {
			GvNews.endSession();
		}
	}
	
	/**
	 * After this, mActivity is null, so mHandler drops incoming messages and methods that use
	 * mActivity must not be called until initialize runs again.
	 */
	public void destroy() {
		GvUtils.log("+------------------------------");
		GvUtils.log("|CircleManager destroy ");
		GvUtils.log("+------------------------------");
		
		GvViewController.shared().releaseAll();

		// Each receiver is unregistered only if registered, and the field is nulled either way, so
		// a second destroy call does not unregister twice.
		if(airplanModeReceiver != null)
			mActivity.unregisterReceiver(airplanModeReceiver);
		airplanModeReceiver = null;
		if(unlockReceiver != null)
			mActivity.unregisterReceiver(unlockReceiver);
		unlockReceiver = null;
		
		mActivity = null;
	}

	/**
	 * The activity must forward its onActivityResult here, or the auth and interstitial results
	 * are never handled.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		
		GvUtils.log("+------------------------------");
		GvUtils.log("|CircleManager activityResult " + requestCode +":"+resultCode);
		GvUtils.log("+------------------------------");
		
		if (requestCode == 44448
				&& resultCode == 44449) {
			
			// Finishes the activity when auth returned result 44449 and the stored state is still
			// not AUTH_CONFIRMED.
			if(GvProfileData.getAuthConfrimState(mActivity) != GvProfileData.AUTH_CONFIRMED)
			{
				GvUtils.log("+------------------------------");
				GvUtils.log("|CircleManager activityResult Kill Process "+android.os.Process.myPid());
				GvUtils.log("+------------------------------");
				
				// 종료.
				mActivity.finish();
			}
		}
		// Request 22229 with RESULT_FINISH_GAME also finishes the activity.
		if(requestCode == 22229&&
				resultCode == GvInterstitialActivity.RESULT_FINISH_GAME){
			
			mActivity.finish();
			return;
		}
	}

	/**
	 * Ends the process immediately by pid, so no further lifecycle callbacks run.
	 */
	public void killProcess() {
		GvUtils.log("+------------------------------");
		GvUtils.log("|CircleManager killProcess ");
		GvUtils.log("+------------------------------");

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void doJellyBeen() {

		GvTorchwood torchwood = new GvTorchwood(mActivity);
		torchwood.execute(new String[] { "jellybeen" });
	}

	/**
	 * Copies config values into GvProfileData and ends with makeProfileBundleData, so every setter
	 * must run before that final call.
	 */
	private void setProfileData() {
		/************** Profile Set ***************************/
		
		GvProfileData.setCorporationCode((byte) (mCircleData.getInt("iCooperationCode")&0xFF));
		// Byte codes are masked to the low 8 bits and then cast, e.g. 200 is stored as byte -56
		// and 300 as 44.
		GvProfileData.setMembershipCode(mCircleData.getInt("iMembershipCode"));
		GvProfileData.setComponentName(mCircleData.getString("sComponentName"));
		GvProfileData.setGid(mCircleData.getInt("iGid"));
		GvProfileData.setCompany(mCircleData.getInt("iCompany"));
		GvProfileData.setSale_cd((byte) (mCircleData.getInt("iSaleCode")&0xFF));
		GvProfileData.setFlurryApiKey(mCircleData.getString("sFlurryKey"));
		GvProfileData.setUsingNetworkEncryption(mCircleData.getBoolean("bIsNetEncrypt"));
		GvProfileData.setNeedToCheckSIM(false);
		GvProfileData.setUseTestServer(mCircleData.getBoolean("bIsTestServer"));
		GvProfileData.setCihEmbers(mCircleData.getString("sCihEmbers"));
		GvProfileData.setServerType((byte) (mCircleData.getInt("iAuthServerType")&0xFF));
		GvProfileData.setPushServiceType(mCircleData.getInt("iPushServerType"));
		GvProfileData.setGcmSenderIds(mCircleData.getJSONArray("sGcmSenderId"));
		GvProfileData.setCircleMode((byte) (mCircleData.getInt("iCircleMode")&0xFF));
		GvProfileData.setDisableOptions(CircleStatic.readCircleDisableOption(mCircleData.getJSONArray("aDisableOptions")));
		GvProfileData.setCpiAppKey(mCircleData.getString("sCpiAppKey"));

		// Fallback used if the package lookup below throws NameNotFoundException.
		String packageVersionName = "1.0.0";
		
		try {
			packageVersionName=mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		GvProfileData.setApp_ver(packageVersionName);
		GvProfileData.setSktAID(mCircleData.getString("sSktAid"));
	  	GvProfileData.setKtAID(mCircleData.getString("sKtAid"));
	  	GvProfileData.setKtCID(mCircleData.getString("sKtCid"));
	  	GvProfileData.setLguAppID(mCircleData.getString("sLguAppId"));
	  	GvProfileData.setLguARMID(mCircleData.getString("sLguArmId"));
		
		//OBB File Informaion
		String obb_file_name = mCircleData.getString("sExpansionFileName");
		long obb_file_size = mCircleData.getLong("lExpansionfileSize");
		
		// Expansion data is recorded only when a name exists and the size is positive; a size of 0
		// skips it.
		if(obb_file_name != null && 0 < obb_file_size){
			GvProfileData.setGvExpansionData(mActivity, GvProfileData.getGid(), obb_file_name, obb_file_size);
		}
		
		// This unbraced if guards only the next line; makeProfileBundleData below always runs.
		if (!GvProfileData.isDisabled(GvProfileData.OPT_ROOTING_CHECK))
		GvProfileData.setIs_RParam((byte) ((GvSecurity.isDLRuntime()) ? 1 : 0));
		GvProfileData.makeProfileBundleData();

		/************** Profile Set ***************************/
	}
	
	public boolean isActivityPaused(){
		return isPaused;
	}
	
	/**
	 * Resets the stored auth state and reruns requestAuth, which again runs authFinished or
	 * launches the auth activity.
	 */
	public void requestRentevoAuthAndTerms() {
		if(mActivity != null)
		{
			disableAuth = false;

			// Clears the profiled flag and auth version and marks auth as needing confirmation
			// again.
			SharedPreferences.Editor prefEditor = GvDataManager.shared().getSharedPreferenceEditor(mActivity, "MyPrefsFile");
			prefEditor.putBoolean("profiled", false);
			prefEditor.putLong("current_auth_version", 0);
			prefEditor.putInt("auth_need_confirm", GvProfileData.AUTH_NEED_CONFIRM);
			// commit() writes synchronously, so the reset is stored before requestAuth runs.
			prefEditor.commit();

			requestAuth();
		}
	}
	
	/**
	 * Unlike requestAuth, this skips needsAuthDisplay and the AUTH_FIRST correction. When the
	 * state is already confirmed it does nothing and never calls authFinished.
	 */
	public void requestAuthDisplay(){
		if(mActivity != null)
		{
			if(!GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH)){
				if (GvProfileData.getAuthConfrimState(mActivity) != GvProfileData.AUTH_CONFIRMED) {
					GvUtils.log("+------------------------------");
					GvUtils.log("| Call Start GvDrmActivity !!");
					GvUtils.log("+------------------------------");
					
					Intent targetIntent = new Intent(Intent.ACTION_MAIN);
					targetIntent.setClassName(mActivity, "com.rentevo.lib.GvDrmActivity");

					mActivity.startActivityForResult(targetIntent,
							44448);

				}
			}
		}
	}
	
	/**
	 * Returns true only if disableAuth is false and either the network MCC is "450", or it is "0"
	 * and the default locale equals Locale.KOREA or Locale.KOREAN.
	 */
	private boolean needsAuthDisplay()
	{
		boolean result = false;
		
		if(!disableAuth)
		{
			if(GvUtils.getNetworkMcc(mActivity).equals("450"))
				result = true;
			else if(GvUtils.getNetworkMcc(mActivity).equals("0"))
				if(Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN))
					result = true;
		}
		
		return result;
	}
	
	/**
	 * Runs once the auth decision is made and starts the game services in order, ending with
	 * onCircleGameStart.
	 */
	public void authFinished() {
		
		GvUtils.log("+------------------------------");
		GvUtils.log("| Auth Finished");
		GvUtils.log("+------------------------------");
		
		if(GvProfileData.isTestServer()){
			showToast("!!Circle TEST SERVER Warning!!\n Connecting TEST SERVER!!", Toast.LENGTH_LONG);
		}

		// The handler is set before the background work below starts, so replies from that work
		// have a handler to reach.
		GvMessageManager.shared().setMessageHandler(mHandler);

		sendCertificationData();
		
		initializeNewsData();
		
		initializePush();
		
		setAirplaneModeReceiver();
		
		new GvCheckAuth().execute(new Context[]{mActivity});
		
		checkIntent();
		
		// Set before the listener callback, so stop() ends the news session from then on.
		isGameStarted = true;
		 
		// Depends on GvViewController having been initialized in initialize().
		addCircleViewToContentView();
		
		mCircleListener.onCircleGameStart();
	}

	public void logoFinished() {
		mCircleListener.onCircleLogoEnd();
	}
	
	public void showRentevoLogo(){
		showRentevoLogo(3000);
	}
	
	/**
	 * new Handler() binds to the calling thread's looper, so this must run on a thread with a
	 * looper, normally the main thread.
	 */
	public void showRentevoLogo(int showTime){
		GvViewController.shared()
				.showRentevoLogo(
						GvUtils.getResourceId(mActivity, "rentevo_ci_snd", "raw",
								mActivity.getPackageName()));

		// 타이머로 히든 처리
		new Handler().postDelayed(new Runnable() {
			// Hides the logo after showTime milliseconds; showRentevoLogo() uses 3000.
			@Override
			public void run() {
				// 이미지 뷰 제거
				GvViewController.shared().hideRentevoLogo();
			}
		}, showTime);
	}
	
	public void initializePush() {
		
		
		// Push setup runs only when OPT_SERVER_PUSH_MESSAGE is enabled and the user has accepted
		// push.
		if (!GvProfileData.isDisabled(GvProfileData.OPT_SERVER_PUSH_MESSAGE) && GvDataManager.shared().isUserAcceptC2dm(mActivity)) {
		    // Check device for Play Services APK. If check succeeds, proceed with
		    //  GCM registration.

			// context
			final Context context = mActivity.getApplicationContext();
			
		    if (checkPlayServices()) {
		        String regid = GcmUtils.getRegistrationId(context);

				// An empty stored id starts a background registration with the configured sender
				// ids; otherwise the existing id is sent to the backend only if it is not yet
				// marked registered.
				if (regid.isEmpty()) {
					// 비동기적으로 GCM 서버에 접속하여 Device 별 토큰 발급 요청을 하고 발급 받음 !
		        	GcmUtils.registerInBackground(context, GvProfileData.getGcmSenderIds());
		        }else{
		        	if(!GcmUtils.isRegisteredOnServer(context)){
		        		// Register 되어 있지만 서버 등록이 안되 있을수 있음 !
		        		GcmUtils.sendRegistrationIdToBackend(context, regid);
		        	}
		        }
		        
		    }
		}
	}
	

	/**
	 * Starts a background send of the profile only when GvProfileData reports it as not yet saved.
	 */
	public void sendCertificationData() {
		if(!GvProfileData.isProfileSaved(mActivity)){
			// 유저 정보 갱신 처리 
			GvProfileSender sendProfile = new GvProfileSender();
			sendProfile.setProfileData(mActivity);
			sendProfile.execute("2");
	
		}
	}
	
	
	/**
	 * Rebuilds the banner list from scratch on each call: existing banners are hidden and released
	 * and the alias map cleared before the config entries are registered again.
	 */
	public void initializeNewsData() {
		
		GvUtils.log("=====================================");
		GvUtils.log("|Initialize News Data !!! ");
		GvUtils.log("=====================================");
	
		synchronized (this) {
			GvNews.hideAllNewsBanners();
			GvBannerManager.shared().release();
		}

		if (mNewsAliasMap != null)
			mNewsAliasMap.clear();
		
		try {
			// The config stores the banner list as a JSON string, which is parsed here into an
			// array.
			JSONArray aNewsBannerInfo = new JSONArray(mCircleData.getString("aNewsBannerInfo"));
			int i;
			
			// Each entry needs alias, addressId, type and position. A JSONException stops the loop
			// at the failing entry, and entries already registered stay in place.
			for (i = 0; i < aNewsBannerInfo.length(); i++) {
					JSONObject newsInfo = aNewsBannerInfo.getJSONObject(i);
					if (mNewsAliasMap != null)
						mNewsAliasMap.put(newsInfo.getString("alias"), newsInfo.getInt("addressId"));
		
					GvNews.addNewsBannerAddressId(mActivity, 
							newsInfo.getInt("addressId"),
							newsInfo.getInt("type"),
							newsInfo.getInt("position"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// News 초기화
		String newsAppKey = mCircleData.getString("sNewsAppKey");
		// Uses the rotation and size string from getResolution, so initializeScreenInfo must have
		// run first.
		GvNews.connect(mActivity, newsAppKey, GvProfileData.getApp_ver(), "1", getResolution());

	}
	
	public void showCircleNewsBanner(int addId){
		GvNews.showNewsBanner(addId);
	}
	
	public void hideCircleNewsBanner(int addId){
		GvNews.hideNewsBanner(addId);
	}
	/**
	 * The alias must be one loaded by initializeNewsData; an unknown alias gives null from the
	 * map.
	 */
	public void showCircleNewsBanner(String alias){
		if (mNewsAliasMap != null) {
			GvUtils.log("|showCircleNewsBanner "+alias);
			GvNews.showNewsBanner(mNewsAliasMap.get(alias));
		}
	}
	
	public void hideCircleNewsBanner(String alias){
		if (mNewsAliasMap != null){
			GvUtils.log("|hideCircleNewsBanner "+alias);
			GvNews.hideNewsBanner(mNewsAliasMap.get(alias));
		}
	}
	
	public void hideAllCircleNewsBanner(){
		GvNews.hideAllNewsBanners();
	}
	
	public boolean isCircleNewsBannerVisible(int addId){
		return GvNews.isNewsBannerVisible(addId);
	}
	
	/**
	 * Returns false only when the map is null; a missing alias still passes the null from get to
	 * GvNews.
	 */
	public boolean isCircleNewsBannerVisible(String alias){
		return (mNewsAliasMap != null) ? GvNews.isNewsBannerVisible(mNewsAliasMap.get(alias)) : false;
	}
	
	/**
	 * Each call registers a new receiver and stores it in airplanModeReceiver, which destroy later
	 * unregisters.
	 */
	public void setAirplaneModeReceiver()
	{
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);

		airplanModeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				Bundle extras = intent.getExtras();
				// The "state" extra is true when airplane mode has just been turned on; turning it
				// off does nothing.
				boolean on = extras.getBoolean("state");

				if (on) {
					if (!GvProfileData.isDisabled(GvProfileData.OPT_CIH_CHECK)) {
						// 비행기 모드 on
						doFroyo();
					}
				}
			}
		};
		
		mActivity.registerReceiver(airplanModeReceiver, intentFilter);
	}
	
	public void doTorchwood() {

		GvTorchwood torchwood = new GvTorchwood(mActivity);
		torchwood.execute(new String[] { "ics" });
	}
	
	/**
	 * Decides landscape or portrait from the activity's manifest orientation, then stores the long
	 * and short sides and a scale base for getRatioPx.
	 */
	public void initializeScreenInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		try {
			ComponentName cn = new ComponentName(mActivity.getPackageName(), mActivity.getClass().getName());
			ActivityInfo aInfo = mActivity.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);

			// Only SCREEN_ORIENTATION_PORTRAIT counts as portrait; any other declared orientation
			// takes the landscape branch.
			if (aInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				rotation = Surface.ROTATION_180;
			}else {
				rotation = Surface.ROTATION_90;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Landscape branch: the larger pixel side becomes screenWidth whatever the current display
		// orientation.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			if (dm.widthPixels > dm.heightPixels) {
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			} else {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}

			float ratio = screenWidth / screenHeight;
			// For 1280x720, the ratio is 1.777, which is above 1.666, so scaleBase = 480 * 1.777 =
			// 853.3. A ratio at or below 1.666 uses 800.
			if (ratio > 1.666f) { // 넓이 베이스
				// 넓이확장하므로
				scaleBase = 480 * ratio;
			} else { // 기본값
				scaleBase = 800;
			}

		} else {
			// Portrait branch, taken for ROTATION_180 and for the default 0: the smaller side
			// becomes screenWidth.
			if (dm.widthPixels < dm.heightPixels) {
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			} else {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}

			float ratio = screenHeight / screenWidth;
			// For 768x1024, the ratio is 1.333, so scaleBase = 800 / 1.333 = 600. For 720x1280 the
			// ratio 1.777 keeps 480.
			if (ratio < 1.666f) { // 넓이 베이스
				scaleBase = 800 / ratio;
			} else { // 기본값
				scaleBase = 480;
			}

		}
	}
	
	/**
	 * For ROTATION_90 at 1280x720 this returns "1|1280.0|720.0", since the floats append with a
	 * decimal part.
	 */
	public String getResolution() {
		return new StringBuilder(String.valueOf(rotation)).append("|")
				.append(screenWidth).append("|").append(screenHeight)
				.toString();
	}

	/**
	 * Scales a design length to pixels by screenWidth / scaleBase, e.g. 100 on 1280x720 landscape
	 * gives (1280*100)/853.3 = 150. The cast truncates toward zero.
	 */
	public int getRatioPx(float dp) {
		return (int) ((screenWidth * dp) / scaleBase);
	}

	public int getRotation() {
		return rotation;
	}
	
	/**
	 * 
	 * Rentevo Library 내부에서 Handling 해야할 MSG 처리
	 * 
	 **/
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after destroy or release nulled the activity are dropped.
			if (mActivity == null)
				return;

			// Codes 11 and 12 show a dismissable alert, and 12 is skipped when OPT_GV_AUTH is
			// disabled. Code 10 shows a dialog that cannot be cancelled.
			switch (msg.what) {
			case 11:
			case 12: {
					 // 12 는 인증이 비활성화된 경우 무시
					 if(GvProfileData.isDisabled(GvProfileData.OPT_GV_AUTH) && msg.what == 12)
						 break;

					 // The title is the escaped string when the language code equals
					 // Locale.KOREA.toString(), which is "ko_KR", and "Warning" otherwise.
					 String title = "";
					 if (GvUtils.getLanguageCode()
							 	.equals(Locale.KOREA.toString())) {
							 title = "\uacbd\uace0";
					} else {
							 title = "Warning";
					} 
					
					// The OK button's listener is empty; pressing it only dismisses the alert.
					AlertDialog alert = new AlertDialog.Builder(mActivity)
							.setTitle(title)
							.setMessage((String) msg.obj)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									}).create();

					alert.show();
				}
				break;
			
			case 10:
			{
				// 취소할 수 없는 경고창
				String title = "";
				if (GvUtils.getLanguageCode()
						.equals(Locale.KOREA.toString())) {
					title = "\uacbd\uace0";
				} else {
					title = "Warning";
				}

				// setCancelable(false) keeps back presses and outside touches from closing this
				// dialog.
				final Dialog dialog = GvUtils.getNonCancelalbeAlertDialog(mActivity, title, (String) msg.obj);
				dialog.setCancelable(false);
				dialog.show();
			}
			break;
			// Passes msg.obj as a String to the GcmListener only if setGcmListener has supplied
			// one.
			case 60: {

				// MSG FOR GVLIB MESSAGE
				GvUtils.log("+--------------------");
				GvUtils.log("|GCM MSG_REPORT_GCM_REGISTERED");
				GvUtils.log("|msg 1 " + msg.obj);
				GvUtils.log("+--------------------");

				if (mGcmListener != null){
					mGcmListener.onCircleGcmRegistered((String)msg.obj);
				}
			}
			break;

			// Passes the click payload to the CircleListener as a String.
			case GvBannerManager.MSG_NEWS_CLICK_EVENT: {

				GvUtils.log("+--------------------");
				GvUtils.log("|News	MSG_NEWS_CLICK_EVENT");
				GvUtils.log("|News	msg 1 " + msg.obj);
				GvUtils.log("+--------------------");

				mCircleListener.onCircleNewsClickEvent((String) msg.obj);

				break;
			}
			default:
				break;
			}
		}
	};

	
	public void doFroyo() {

		GvTorchwood torchwood = new GvTorchwood(mActivity);
		torchwood.execute(new String[] { "froyo" });

	}
	
	/**
	 * Returns true only when Play Services reports SUCCESS; any other result returns false, so
	 * initializePush skips registration.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// For a user-recoverable error, the error dialog is not shown when
				// GvUtils.classExist finds the named messaging class; it is only logged.
				if (GvUtils.classExist("com.amazon.device.messaging.ADM")) {
					GvUtils.log("!!! This device is com.amazon.device!!!");
				} else {
						GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, 
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
	        } else {
	            GvUtils.log("!!! This device is not supported GooglePlayServices. !!!");
	        }
	        return false;
	    }
	    return true;
	}
	
	
	/**
	 * The toast is always made with Toast.LENGTH_LONG and shown near the top center, offset 150
	 * pixels down.
	 */
	public void showToast(String message, int duration) {
		final Toast finalToast = Toast.makeText(mActivity, message, Toast.LENGTH_LONG);
		finalToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 150);
		finalToast.show();
	}
	
	/**
	 * The value is read on the next requestAuth; requestRentevoAuthAndTerms resets it to false.
	 */
	public void setDisableAuth(boolean isOn){
		disableAuth = isOn;
	}
	
}
