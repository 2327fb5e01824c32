/*
 * Runnable that forces a refresh of the activity's account info and compares the refreshed service
 * level with the level being confirmed. It logs a warning on a mismatch and a debug line on a
 * match. When finishWhenDone is set, it then asks the activity to track the subscription event.
 * Any exception from the refresh, comparison or tracking is logged and swallowed, so run never
 * throws.
 */
package com.evernote.ui.tiers;

import com.evernote.client.Account2;

import app.image.ServiceLevel;

/**
 * SubscriptionRefreshTask refreshes the user subscription info.
 */
class SubscriptionRefreshTask implements Runnable {

    final TierSuccessConfirmationActivity activity;
    final ServiceLevel serviceLevelOfConfirmation;
    final ServiceLevel userCurrentLevel;
    final boolean finishWhenDone;

    SubscriptionRefreshTask(TierSuccessConfirmationActivity activity, ServiceLevel serviceLevelOfConfirmation,
                            ServiceLevel userCurrentLevel, boolean finishWhenDone) {
        this.activity = activity;
        this.serviceLevelOfConfirmation = serviceLevelOfConfirmation;
        this.userCurrentLevel = userCurrentLevel;
        this.finishWhenDone = finishWhenDone;
    }

    @Override
    public void run() {
        try {
            Account2 account = activity.account;
            com.evernote.client.SyncService.forceRefreshAccountInfo(account);

            ServiceLevel userLevelAfterRefresh = account.getAccountInfo().getServiceLevel();
            // equals is called on serviceLevelOfConfirmation, so a null confirmation level throws
            // here and ends in the catch below. A null refreshed level counts as a mismatch.
            if (!serviceLevelOfConfirmation.equals(userLevelAfterRefresh)) {
                TierSuccessConfirmationActivity.LOG.warn("refreshSubscriptionInfo - after force refresh; user level is still mistaching -> serviceLevelOfConfirmation = "
                        + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel, null);
            } else {
                TierSuccessConfirmationActivity.LOG.debug("refreshSubscriptionInfo - subscription info successfully updated", null);
            }

            // Tracking runs whether or not the levels matched, but it is skipped entirely if the
            // refresh threw.
            if (finishWhenDone) {
                activity.trackSubscriptionEvent();
            }

        } catch (Exception e) {
            TierSuccessConfirmationActivity.LOG.error("refreshSubscriptionInfo - exception thrown: ", e);
        }
    }
}
