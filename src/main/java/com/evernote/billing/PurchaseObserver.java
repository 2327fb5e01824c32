/*
 * Base for receivers of purchase state changes and errors, holding an activity and an optional
 * handler. postPurchaseStateChange forwards all six values to the subclass's
 * onPurchaseStateChange. It posts to the handler's thread when a handler was given, and calls
 * inline on the caller's thread when the handler is null.
 */
package com.evernote.billing;

import android.app.Activity;
import android.os.Handler;

import logging2.Logger2;

public abstract class PurchaseObserver {

    protected static final Logger2 LOGGER = Logger2.forClass(PurchaseObserver.class);

    protected final Activity mActivity;

    /**
     * May be null, which makes postPurchaseStateChange deliver synchronously instead of deferring
     * to the handler's looper.
     */
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Delivers a purchase state change through the handler, or directly
     * when there is no handler.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
                                 final int quantity, final long purchaseTime, final String developerPayload,
                                 final String responseCode) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, responseCode);
                }
            });
        } else {
            onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, responseCode);
        }
    }

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                               int quantity, long purchaseTime, String developerPayload,
                                               String responseCode);


    /**
     * Called when an error occurs.
     */
    public abstract void onError(Exception e);
}
