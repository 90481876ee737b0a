/*
 * Stand-in for Google Play's in-app billing v3 AIDL interface com.android.vending.billing.IInAppBillingService:
 * the two calls IabHelper makes (isBillingSupported, getBuyIntent), in the shape the AIDL compiler gives
 * (an interface with a Stub binder and asInterface). There is no remote proxy: asInterface only finds a
 * local Stub (such as InAppBillingService's) and gives null for anything else, as for no service.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/**
	 * There is no onTransact, so calls made through transact reach nothing, unlike an
	 * AIDL-generated Stub.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService)
				return (IInAppBillingService) iin;
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
