/*
 * Stand-in for Google Play's billing service (the one bound with action
 * "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending). It answers
 * unpaid: isBillingSupported and getBuyIntent give BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE (3).
 * Only a test's own call to setResponseForTest may make it answer otherwise; with 0 (OK) getBuyIntent
 * also holds a BUY_INTENT PendingIntent whose result the test then delivers itself.
 * Robolectric does not bind it by itself: a test hands onBind's binder to
 * ShadowApplication.setComponentNameAndServiceForBindService; unbound, IabHelper sees no service.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class InAppBillingService extends Service {

	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static volatile int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

	/** For tests only: the response code both calls give from now on. */
	public static void setResponseForTest(int code) {
		response = code;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return response;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle bundle = new Bundle();
			int code = response;
			bundle.putInt("RESPONSE_CODE", code);
			if (code == 0) {
				Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
						.putExtra("developerPayload", developerPayload);
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
						purchase, PendingIntent.FLAG_IMMUTABLE));
			}
			return bundle;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
