/*
 * Routes purchase results and billing errors to one statically registered PurchaseObserver and to
 * the rest of the app. purchaseResponse works on a new background thread under the class lock,
 * which register and unregister also take, so the observer cannot be swapped in the middle of a
 * notification; it then broadcasts the outcome. handleError notifies the observer and, for
 * purchase-service errors, shows an error notification and may request a sync.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;


import app.ext.BroadcastKt;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;

import logging2.Logger2;

public class ResponseHandler {
    protected static final Logger2 LOGGER = Logger2.forClass(ResponseHandler.class);

    /**
     * At most one observer at a time; registering replaces any previous one.
     */
    protected static PurchaseObserver sPurchaseObserver;

    /**
     * Sets the static member sPurchaseObserver.
     *
     * @param purchaseObserver The PurchaseObserver that is being registered.
     */
    public static synchronized void register(PurchaseObserver purchaseObserver) {
        sPurchaseObserver = purchaseObserver;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }

    public static void purchaseResponse(final Context context, final AccountInfo2 acctInfo, final Consts.PurchaseState purchaseState, final String productId,
                                        final String payload, final long purchaseTime, final String developerPayload, final String responseCode) {

        new Thread(new Runnable() {
            public void run() {
                // Protect the outer object from multithreaded access.
                synchronized (ResponseHandler.class) {
                    if (sPurchaseObserver != null) {
                        // The quantity is reported as 1.
                        sPurchaseObserver.postPurchaseStateChange(purchaseState, productId,
                                1, purchaseTime, developerPayload, responseCode);
                    }

                    // Only when this account's billing utility reports billing as unsupported does
                    // a PURCHASED or PENDING state record the completion time and request an
                    // immediate sync.
                    if (!acctInfo.getAccount().getBillingUtil()
                            .isBillingSupported(context)) {
                        if ((Consts.PurchaseState.PURCHASED == purchaseState)
                                || (Consts.PurchaseState.PENDING == purchaseState)) {

                            LOGGER.info("purchase was successfully sent to server", null);
                            if (acctInfo != null) {
                                acctInfo.setLastPurchaseCompleted(System.currentTimeMillis());
                            } else {
                                LOGGER.warn("purchaseResponse - accountInfo is null; not calling setLastPurchaseCompleteTime", null);
                            }

                            // Trigger a sync now that the purchase has completed
                            SyncService.requestSync(Evernote.getAppContext(),
                                    new SyncService.SyncOptions(true, SyncService.SyncOptionSource.BY_APP_IMP), "billing successful," + getClass().getName());
                        }
                    }

                    // Sent for every state, with "success" derived from the response code rather
                    // than from purchaseState.
                    Intent intent = new Intent("com.obnevio.action.ACTION_PURCHASE_STATE_CHANGED");
                    intent.putExtra("success", ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode));
                    BroadcastKt.sendAppBroadcast(context, intent);
                }
            }
        }).start();
    }

    public static void handleError(Context context, AccountInfo2 accountInfo, Exception e) {
        // Runs on the caller's thread and does not take the class lock.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onError(e);
        }

        if (e instanceof ENPurchaseServiceException) {
            ENPurchaseServiceException se = (ENPurchaseServiceException) e;
            // ALREADY_PREMIUM also triggers a sync. Every ENPurchaseServiceException, including
            // that one, then shows an error notification; other exception types reach only the
            // observer.
            if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(se.getErrorCode())) {
                // The user already has premium; request a sync
                SyncService.requestSync(Evernote.getAppContext(),
                        new SyncService.SyncOptions(true, SyncService.SyncOptionSource.BY_APP_IMP), "user already premium," + ResponseHandler.class.getName());
            }
            NotificationUtil.showErrorNotification(context, accountInfo.getAccount(), e);
        }
    }
}
