package com.rentevo.nexus2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rentevo.circle.CircleListener;
import com.rentevo.circle.CircleManager;
import com.rentevo.circle.gcm.GcmListener;
import com.rentevo.nexus2.sensor.NexusSensor;
import com.rentevo.nexus2.ui.NeoUIControllerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity of the native game. It keeps the static facts the bridge reads (activity, display
 * and game screen size, UI controller, pause state), joins the activity lifecycle to CircleManager
 * and the native pause, resume and destroy calls, and shows the download progress.
 */
public class NexusGLActivity extends Activity implements CircleListener, GcmListener {

	public static NexusGLActivity myActivity;

	public static int displayWidth;
	public static int displayHeight;
	public static int gameScreenWidth;
	public static int gameScreenHeight;

	public static NeoUIControllerView uiViewControll;

	/** true between onPause and onResume; FileDownUtil starts no download meanwhile. */
	public static boolean mPause = false;

	public TextView txtVersion;
	public String version;

	private ProgressDialog progressDialog;
	private final Handler timerHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first, so static callers such as reqeustIAP and IABManager reach the newest
		// activity.
		myActivity = this;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// The game screen starts as the full display. NexusGLRenderer passes gameScreenWidth and
		// gameScreenHeight as the buffer size on the first surface change, so another size must be
		// set before then.
		gameScreenWidth = displayWidth;
		gameScreenHeight = displayHeight;

		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" when the package info cannot be read.
			version = "";
		}

		Log.d("NexusGLActivity", "onCreate display " + displayWidth + "x" + displayHeight + ", version " + version);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CircleManager.shared().start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before CircleManager resumes, so downloads may start again.
		mPause = false;
		// CircleManager calls onCircleGameResume back (at once, or after the screen is unlocked).
		CircleManager.shared().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before the native pause, so FileDownUtil starts no download from here on.
		mPause = true;
		CircleManager.shared().pause();
		// The native game pauses on every onPause, but onResume does not resume it; only
		// onCircleGameResume does.
		Natives.NativePauseClet();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CircleManager.shared().stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CircleManager.shared().destroy();
		// The native game is destroyed after CircleManager.
		Natives.NativeDestroyClet();
	}

	// CircleListener

	@Override
	public void onCircleGameStart() {
		Log.d("NexusGLActivity", "onCircleGameStart");
		// The content view exists by now: NexusTouch looks up the gesture overlay.
		Natives.nexusTouch = new NexusTouch(this);
		Natives.nexusSensor = new NexusSensor(this);
		// Each start shows the Rentevo logo over the game; its end comes back as onCircleLogoEnd.
		CircleManager.shared().showRentevoLogo();
	}

	@Override
	public void onCircleGameResume() {
		Log.d("NexusGLActivity", "onCircleGameResume");
		// The only place the native game is resumed.
		Natives.NativeResumeClet();
	}

	@Override
	public void onCircleLogoEnd() {
		Log.d("NexusGLActivity", "onCircleLogoEnd");
	}

	@Override
	public void onCircleNewsClickEvent(String _param) {
		Log.d("NexusGLActivity", "onCircleNewsClickEvent " + _param);
	}

	// GcmListener

	@Override
	public void onCircleGcmRegistered(String _registrationId) {
		Log.d("NexusGLActivity", "onCircleGcmRegistered " + _registrationId);
	}

	// Version text and title components

	public void setVerionView(TextView _view) {
		txtVersion = _view;
	}

	public void showTitleComponent() {
		if (txtVersion != null)
			txtVersion.setVisibility(View.VISIBLE);
	}

	public void hideTitleComponent() {
		if (txtVersion != null)
			txtVersion.setVisibility(View.INVISIBLE);
	}

	// Timers asked by the native game: the callback comes after timeOut ms on the main thread.

	public void OnAsyncTimerSet(int timeOut, final int timerIndex) {
		// Each call posts its own callback, and none is ever cancelled, so two timers with one
		// index both fire.
		timerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Natives.NativeAsyncTimerCallBack(timerIndex);
			}
		}, timeOut);
	}

	public void OnAsyncTimerSet(int timeOut, final int timerIndex, final int timeStemp) {
		timerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// timeStemp comes back unchanged, letting the native game match the callback to
				// its request.
				Natives.NativeAsyncTimerCallBackTimeStemp(timerIndex, timeStemp);
			}
		}, timeOut);
	}

	// Download progress, called from FileDownThread's worker thread; one dialog, on the UI thread.

	public void reportShowProgress(final String _message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No dialog is shown for an activity that is finishing.
				if (isFinishing())
					return;
				// One dialog is reused until dismissProgress clears it; the next call then makes a
				// fresh one.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(NexusGLActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setCancelable(false);
				}
				// Indeterminate until reportStart gives a total.
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(_message);
				progressDialog.show();
			}
		});
	}

	public void reportStart(final int _total) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A reportStart with no dialog showing is ignored.
				if (progressDialog == null)
					return;
				// A total of 0 or less keeps the bar indeterminate and the old max.
				progressDialog.setIndeterminate(_total <= 0);
				if (_total > 0)
					progressDialog.setMax(_total);
				progressDialog.setProgress(0);
			}
		});
	}

	public void reportProgress(final int _done) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.setProgress(_done);
			}
		});
	}

	/** Comes after the download's reportSuccess closed the dialog: shows it again until the unzip ends. */
	public void reportUnziping() {
		reportShowProgress("File Unzipping...");
	}

	public void reportSuccess() {
		dismissProgress();
	}

	public void reportFailure() {
		dismissProgress();
	}

	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null)
					return;
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// Cleared so the unzip's reportShowProgress makes a new dialog.
				progressDialog = null;
			}
		});
	}

	// Analytics

	public static void AnalyticsTrackPageView(String _page) {
		FlurryAgent.logEvent(_page);
	}

	public static void AnalyticsTrackEvent(String _action, String _label) {
		Map<String, String> params = new HashMap<String, String>();
		// The label is sent as the event parameter "label".
		params.put("label", _label);
		FlurryAgent.logEvent(_action, params);
	}

	// In-app purchase asked by the native game

	public static void reqeustIAP(final int _itemSequence, final String _productId, String _itemName) {
		System.out.println("NexusGLActivity.reqeustIAP " + _itemSequence + " " + _productId + " " + _itemName);
		// The native game may call from any thread; the purchase runs on the UI thread. myActivity
		// must be set.
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myActivity.requestPurchaceIAP(_itemSequence, _productId);
			}
		});
	}

	// Hooks that the game activity (SkeletonLauncher) overrides

	public byte[] getRentevoLiveID() {
		// Defaults for activities without a login: the ID and password are "none" and
		// isRentevoLiveLogined gives 0.
		return "none".getBytes();
	}

	public byte[] getRentevoLivePW() {
		return "none".getBytes();
	}

	public int isRentevoLiveLogined() {
		return 0;
	}

	public void reqestRentevoLiveLogin() {
		Log.d("NexusGLActivity", "reqestRentevoLiveLogin");
	}

	public void requestRentevoLiveApp() {
		Log.d("NexusGLActivity", "requestRentevoLiveApp");
	}

	public void requestPurchaceIAP(int _itemSequence, String _productId) {
		Log.d("NexusGLActivity", "requestPurchaceIAP " + _itemSequence + " " + _productId);
	}
}
