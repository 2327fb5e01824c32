/*
 * Saves a login credential to the Google Smart Lock credentials store when the account's feature
 * gate allows it, then runs a caller-supplied continuation once saving is done or has failed.
 * saveCredential checks the gate, issues an asynchronous save through the GoogleApiClient, and
 * branches in the result callback on success, a resolvable failure or a plain failure.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import com.evernote.util.FeatureGate.FeatureType;
import logging2.Logger2;

public class SmartLockHelper {

    protected static final Logger2 LOGGER = Logger2.forClass(SmartLockHelper.class);

    /**
     * runnable runs on every path but one: when status.startResolutionForResult(activity, code) returns without
     * throwing, it is not run here. Accounts without SMART_LOCK_SAVE skip saving and run it at
     * once.
     */
    public static void saveCredential(Account2 account,
                                      @NonNull GoogleApiClient apiClient,
                                      @NonNull Activity activity,
                                      int code,
                                      @NonNull Credential cred,
                                      @NonNull Runnable runnable) {

        // The gate check comes first, so accounts without the feature make no call on apiClient.
        if (!AccountUtils.features().checkFeatureAccess(FeatureType.SMART_LOCK_SAVE, account)) {
            LOGGER.debug("saveInSmartLock(): SAVE: Save feature not available, just run runnable", null);
            runnable.run();
            return;
        }

        // save returns at once and runnable runs later from the callback, so callers must not
        // assume it has run when saveCredential returns.
        Auth.CredentialsApi.save(apiClient, cred).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if (status.isSuccess()) {
                    LOGGER.debug("saveInSmartLock(): SAVE: OK", null);
                    runnable.run();

                } else if (status.hasResolution()) {
                    LOGGER.debug("saveInSmartLock(): SAVE: Attempt resolution " + status.getStatusMessage(), null);
                    try {
                        // Starts the user-facing resolution; its outcome reaches the activity's
                        // onActivityResult with this code, where the caller has to continue in
                        // place of runnable.
                        status.startResolutionForResult(activity, code);
                    } catch (IntentSender.SendIntentException e) {
                        LOGGER.error("saveInSmartLock(): SAVE: Failed to send resolution.", e);
                        runnable.run();
                    }

                } else {
                    LOGGER.debug("saveInSmartLock(): SAVE: No resolution for " + status.getStatusMessage(), null);
                    runnable.run();
                }
            }
        });
    }
}
