package com.evernote.billing;

import androidx.annotation.Nullable;

import logging2.Logger2;

/**
 * Told when the purchase data sent to the service for a store purchase has been processed: whether the account's
 * service level was upgraded, and the error when it was not.
 */
public interface PurchaseCompletedCallback {

    /** Logs the outcome only; used where no screen waits for it (the incomplete purchase check at start). */
    PurchaseCompletedCallback DEFAULT = new PurchaseCompletedCallback() {
        @Override
        public void onPurchaseCompleted(boolean success, @Nullable String error) {
            if (success) {
                Logger2.logInfo("Billing: purchase completed");
            } else {
                Logger2.logError("Billing: purchase not completed: %s", error);
            }
        }
    };

    void onPurchaseCompleted(boolean success, @Nullable String error);
}
