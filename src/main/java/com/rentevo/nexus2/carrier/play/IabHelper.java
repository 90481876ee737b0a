/*
 * Runs one Play billing v3 purchase at a time. The constructor keeps the application context and
 * the public key; startSetup binds the service and sets mSetupDone only once isBillingSupported
 * answers OK. launchPurchaseFlow requires that and stores the request code, sku and listener,
 * which handleActivityResult takes once, checking the signature and the productId before reporting
 * success. dispose clears this state and marks the helper dead, so a late connection or purchase
 * request is refused.
 */
package com.rentevo.nexus2.carrier.play;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

/**
 * Play in-app billing v3: binds the billing service, checks support, asks for the buy intent,
 * and parses the purchase's activity result, whose signature must match the app's public key.
 * Every failure is reported through the listeners; nothing here throws to the caller.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own codes are negative, so they cannot clash with the service's non-negative
	 * response codes in one IabResult.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	/**
	 * Public because callers treat it like the service's user-canceled code.
	 */
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_SETUP_NOT_DONE = -1008;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, String sku);
	}

	/**
	 * The application context, so the binding does not hold the activity passed in; dispose sets
	 * it to null.
	 */
	private Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog;
	private boolean mSetupDone;
	private boolean mDisposed;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * State of the purchase in flight; a non-null mPurchaseListener means a result is awaited, and
	 * a second launch overwrites all three fields.
	 */
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service; the listener hears the outcome once the service answers (or at
	 * once when it cannot be bound).
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Leaves mSetupDone as it is, but with mService null launchPurchaseFlow fails at
				// once.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// dispose may run before the service answers; the listener then hears nothing.
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
							ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Binds only the Play Store's service; newer Android rejects an implicit service intent in
		// bindService.
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.d(TAG, "bindService refused: " + e);
		}
		if (!bound) {
			// Dropped so dispose has nothing to unbind; the listener hears the failure at once.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Asks the service for the buy intent of sku and starts it for requestCode; the result comes
	 * back through handleActivityResult. A failure before that reaches the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (mDisposed || !mSetupDone || mService == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing is not set up."), sku);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			// A missing bundle or code reads as OK here, and the null pendingIntent check below
			// then turns it into a failure.
			int response = getResponseCode(buyIntentBundle == null ? null : buyIntentBundle.get(RESPONSE_CODE));
			PendingIntent pendingIntent = buyIntentBundle == null ? null
					: (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
				// OK with no pending intent becomes IABHELPER_BAD_RESPONSE; any other code passes
				// through, so 1 (user canceled) stays 1.
				listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
						? IABHELPER_BAD_RESPONSE : response, "Unable to buy item."), sku);
				return;
			}
			// Stored before starting the intent sender so the result can be matched; the catch
			// blocks clear the listener, so a failed start leaves no pending purchase.
			mRequestCode = requestCode;
			mPurchasingSku = sku;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), sku);
		} catch (RemoteException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow."), sku);
		}
	}

	/**
	 * @return true when the result belongs to the purchase in progress (and was reported), false
	 *         for any other result, which the caller handles itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or no purchase in progress, returns false so the activity
		// handles it.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		String sku = mPurchasingSku;
		// Cleared before reporting, so each purchase is reported once, even if the listener starts
		// another.
		mPurchaseListener = null;
		mPurchasingSku = null;

		if (data == null) {
			// Without data, RESULT_CANCELED counts as a user cancel and anything else as a bad
			// response.
			IabResult result = resultCode == Activity.RESULT_CANCELED
					? new IabResult(IABHELPER_USER_CANCELLED, "User canceled.")
					: new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result.");
			listener.onIabPurchaseFinished(result, sku);
			return true;
		}

		int responseCode = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// Success needs both the activity result and the service code to be OK, then a valid
		// signature and a matching productId.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null
					|| !verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + sku), sku);
				return true;
			}
			String productId = null;
			try {
				// optString defaults to null, and unparsable data also gives null, so either fails
				// the sku check below.
				productId = new JSONObject(purchaseData).optString("productId", null);
			} catch (Exception e) {
				productId = null;
			}
			// A correctly signed purchase of a different product is not reported as this sku's
			// success.
			if (sku == null || !sku.equals(productId)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
						"Purchase data is not for sku " + sku), sku);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), sku);
		} else if (resultCode == Activity.RESULT_OK) {
			// The service's own non-OK code is passed through to the listener.
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), sku);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), sku);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), sku);
		}
		return true;
	}

	/** Unbinds the billing service; the helper cannot be used afterwards. */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		// Unbinds only when a connection exists; an IllegalArgumentException from an unregistered
		// connection is logged, not thrown.
		if (mServiceConn != null && mContext != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "unbindService: " + e);
			}
		}
		// The helper cannot be set up again afterwards; a new IabHelper is needed.
		mDisposed = true;
		mContext = null;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** The response code is an Integer (or a Long on some Play versions); a missing one means OK. */
	private static int getResponseCode(Object o) {
		// Examples: null gives 0 (OK), Long 1 gives 1, and a String gives IABHELPER_BAD_RESPONSE.
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Integer)
			return ((Integer) o).intValue();
		if (o instanceof Long)
			return (int) ((Long) o).longValue();
		return IABHELPER_BAD_RESPONSE;
	}

	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// With an empty or null key, every purchase fails verification.
		if (base64PublicKey == null || base64PublicKey.length() == 0)
			return false;
		try {
			byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
			// The key is base64 of an X.509 SubjectPublicKeyInfo; the SHA1withRSA signature covers
			// the UTF-8 bytes of the purchase JSON exactly as received.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.d(TAG, "verifyPurchase: " + e);
			return false;
		}
	}

	/**
	 * Only messages sent through here follow enableDebugLogging; the direct Log.d calls always
	 * log.
	 */
	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
