// Stand-in for Google Play's In-app Billing v3 service interface (com.android.vending.billing.IInAppBillingService,
// the AIDL that apps copy from Google's billing sample; no registry serves it). Stub.asInterface gives the proxy a
// bound binder would give; as no Play Store runs here, every call answers BILLING_UNAVAILABLE (response code 3):
// nothing can be bought and no purchase is owned, so billing answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /** BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE */
    int RESULT_BILLING_UNAVAILABLE = 3;

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {

        private Stub() {
        }

        /** The service behind a binder from bindService, or null for a null binder. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Unavailable(binder);
        }
    }

    /** What a binder with no Play Store behind it answers: billing is unavailable for every call. */
    final class Unavailable implements IInAppBillingService {

        private final IBinder mBinder;

        Unavailable(IBinder binder) {
            mBinder = binder;
        }

        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return bundle;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return unavailable();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return unavailable();
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            return unavailable();
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public IBinder asBinder() {
            return mBinder;
        }
    }
}
