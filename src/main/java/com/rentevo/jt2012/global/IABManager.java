package com.rentevo.jt2012.global;

import android.util.Log;

import com.rentevo.nexus2.Natives;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.carrier.play.IabHelper;
import com.rentevo.nexus2.carrier.play.IabResult;
import com.rentevo.nexus2.iap.InApp;

/**
 * Owns the game activity's IabHelper: set up with the game's public key, runs a purchase for the
 * native game and reports each outcome with Natives.NativeHandleInAppBiiling(productId, seq, InApp.RESULT_...).
 */
public class IABManager {

	private static final String TAG = "IAB V3";

	private static IABManager instance;

	private IabHelper iabHelper;
	private boolean billingAvailable;

	public static IABManager getInstance() {
		if (instance == null)
			instance = new IABManager();
		return instance;
	}

	/**
	 * Creates the helper for the current game activity (replacing an older one) and starts its
	 * setup; when billing is unavailable that is only logged, and purchases then report failure.
	 */
	public void initialize(boolean debugLog) {
		// Unbinds the older helper's service before it is replaced.
		if (iabHelper != null)
			iabHelper.dispose();
		billingAvailable = false;
		iabHelper = new IabHelper(NexusGLActivity.myActivity, Natives.NativeGetPublicKey());
		iabHelper.enableDebugLogging(debugLog);
		// Captured so that a setup result from an older helper, arriving after initialize ran
		// again, cannot set billingAvailable for the newer one.
		final IabHelper helper = iabHelper;
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "setup finished: " + result);
				if (helper == iabHelper)
					billingAvailable = result.isSuccess();
			}
		});
	}

	public IabHelper getIABHelper() {
		return iabHelper;
	}

	public void startPurchase(final int seq, final String productId) {
		Log.d(TAG, "startPurchase seq=" + seq + " productId=" + productId + " billingAvailable=" + billingAvailable);
		// Before setup succeeds, or after it failed, the native game gets the failure at once
		// instead of waiting.
		if (iabHelper == null || !billingAvailable) {
			Natives.NativeHandleInAppBiiling(productId, seq, InApp.RESULT_PURCHASE_FAILED);
			return;
		}
		// seq goes along as the purchase's extra data string.
		iabHelper.launchPurchaseFlow(NexusGLActivity.myActivity, productId, InApp.REQUEST_PURCHASE,
				new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, String sku) {
						Log.d(TAG, "purchase finished: " + result);
						// Both Play's cancel code and the helper's own cancel code become
						// USER_CANCELLED. Everything else, including a failed signature check, is
						// a plain failure.
						int code;
						if (result.isSuccess())
							code = InApp.RESULT_PURCHASE_SUCCEEDED;
						else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
								|| result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
							code = InApp.RESULT_PURCHASE_USER_CANCELLED;
						else
							code = InApp.RESULT_PURCHASE_FAILED;
						Natives.NativeHandleInAppBiiling(productId, seq, code);
					}
				}, String.valueOf(seq));
	}
}
