/*
 * Finishes a promotion activation. The activation call runs on whichever thread executes this
 * runnable, and the outcome is then handled on the UI thread of the promo activity held by the
 * PromoUtil controller. Email promotions skip activation and are simply marked used and completed.
 * For other promotions, the status is mapped through PromoUtil.ResultSwitchMap to set the
 * user-facing text, record tracking events and a per-promotion timestamp, and mark the promotion
 * used; the flow may end in a sync request or a result dialog.
 */
package com.evernote.util;

import android.app.Notification;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.PromoPreferences;
import com.evernote.notifications.ENNotificationsBuilder;
import com.obnevio.R;

class PromoActivateRunnable implements Runnable {
    final PluralFormatter formatter;
    final int resultCode;
    final PromoCodeManager.Promo promotion;

    PromoActivateRunnable(PromoUtil promoUtil, PromoCodeManager.Promo promo, int resultCode, PluralFormatter formatter) {
        controller = promoUtil;
        promotion = promo;
        this.resultCode = resultCode;
        this.formatter = formatter;
    }

    final PromoUtil controller;

    @Override
    public void run() {
        // The status is assigned exactly once on each branch, so it stays effectively final and
        // the UI-thread runnable below can read it.
        int status;
        Context appContext = controller.promoActivity.getApplicationContext();
        if (!promotion.isEmail) {
            // A nonzero resultCode is passed through unchanged and skips activation. Only 0 calls
            // promoStore.activate, and its return value becomes the status.
            status = resultCode == 0 ? controller.promoStore.activate(promotion) : resultCode;
        } else {
            status = 0;
        }
        controller.promoActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context context = Evernote.getAppContext();

                try {
                    // Dialog 828 is removed only while the activity is alive, and any exception
                    // here is ignored so the result handling below still runs.
                    if (controller.promoActivity != null && !controller.promoActivity.wasDestroyed()
                            && !controller.promoActivity.isFinishing()) {
                        controller.promoActivity.removeDialog(828);
                    }
                } catch (Exception e) {
                }
                // The email flow returns here, so its status of 0 is never read.
                if (promotion.isEmail) {
                    PromoUtil.LOG.debug("email flow, no need to activate, just hide dialogs", null);
                    promotion.markUsed();
                    controller.promoStore.clearPromoCache();
                    PromoPreferences.recordTimestamp(Evernote.getAppContext(),
                            PromoPreferences.promoKey(promotion.getKey()));
                    // Reports completion to the activity with the current account's info, as case
                    // 6 does on success.
                    controller.promoActivity.activationDone(
                            AccountUtils.accountManager().getCurrentAccount().getAccountInfo());
                    return;
                }
 
                // A status of 0 ends handling with no dialog, which also keeps the status - 1
                // index below from going negative.
                if (status == 0) {
                    return;
                }
                // The points text and title are set before the switch. Cases 5, 4, 2 and 3 then
                // overwrite promoText, while case 6 uses both values for its notification.
                if (promotion.hasPoints()) {
                    controller.promoText = formatter.format(R.string.plural_promo_success_points, "N",
                            Integer.toString(promotion.points));
                    controller.promoCode = context.getString(R.string.redeemed_points);
                }
                // The status picks a case through a one-based lookup; for example, status 3 reads
                // ordinals[2].
                switch (PromoUtil.ResultSwitchMap.ordinals[(status - 1)]) {
                    case 5:
                        // This is the only case that neither marks the promotion used nor records
                        // its timestamp.
                        Tracker.trackEvent("promotion", "partnership_offer", "Retry", 1L);
                        controller.promoText = context.getString(R.string.network_is_unreachable);
                        break;
                    case 6:
                        Tracker.trackEvent("promotion", "partnership_offer", "activate_success", 0L);
                        PromoUtil.trackUpgradeClick(promotion, "started_promotion", true);
                        promotion.markUsed();
                        controller.promoStore.clearPromoCache();
                        if (promotion.hasPoints()) {
                            Notification notif = new ENNotificationsBuilder(context).setContentTitle(controller.promoCode)
                                    .setContentText(controller.promoText).build();
                            NotificationUtil.postNotification(context, controller.promoActivity.getAccount(), 1, notif);
                        } else {
                            // Promotions without points set the shared PromoUtil.checkedFlag
                            // instead of posting a notification.
                            PromoUtil.checkedFlag = true;
                        }
                        PromoPreferences.recordTimestamp(appContext,
                                PromoPreferences.promoKey(promotion.getKey()));
                        Class<?> callerClass = getClass();
                        Context syncContext = Evernote.getAppContext();
                        // Requests a sync whose reason string names this anonymous runnable class.
                        SyncService.SyncOptions options =
                                new SyncService.SyncOptions(true, SyncService.SyncOptionSource.BY_APP_IMP);
                        SyncService.requestSync(syncContext, options,
                                new StringBuilder("promo activated,").append(callerClass.getName()).toString());
                        controller.promoActivity.activationDone(
                                AccountUtils.accountManager().getCurrentAccount().getAccountInfo());
                        break;
                    case 4:
                        Tracker.trackEvent("promotion", "partnership_offer", "Error", 1L);
                        controller.promoText = context
                                .getString(promotion.isPlus() ? R.string.promo_error_plus : R.string.promo_error_premium);
                        PromoPreferences.recordTimestamp(appContext,
                                PromoPreferences.promoKey(promotion.getKey()));
                        promotion.markUsed();
                        controller.promoStore.clearPromoCache();
                        break;
                    case 2:
                        Tracker.trackEvent("promotion", "partnership_offer", "Ineligible", 1L);
                        controller.promoText = context.getString(promotion.isPlus() ? R.string.promo_failed_ineligible_plus
                                : R.string.promo_failed_ineligible_premium);
                        PromoPreferences.recordTimestamp(appContext,
                                PromoPreferences.promoKey(promotion.getKey()));
                        promotion.markUsed();
                        controller.promoStore.clearPromoCache();
                        break;
                    case 3:
                        Tracker.trackEvent("promotion", "partnership_offer", "InUse", 1L);
                        controller.promoText = context.getString(promotion.isPlus() ? R.string.promo_fail_inuse_plus
                                : R.string.promo_fail_inuse_premium);
                        PromoPreferences.recordTimestamp(appContext,
                                PromoPreferences.promoKey(promotion.getKey()));
                        promotion.markUsed();
                        controller.promoStore.clearPromoCache();
                        break;
                    default:
                        PromoPreferences.recordTimestamp(appContext,
                                PromoPreferences.promoKey(promotion.getKey()));
                        promotion.markUsed();
                        controller.promoStore.clearPromoCache();
                        break;
                }

                // Show the result dialog while the activity is still alive
                if (status != 1 && controller.promoActivity != null && !controller.promoActivity.wasDestroyed() && !controller.promoActivity.isFinishing()) {
                    // Reached only for nonzero statuses other than 1; status 1 updates state but
                    // never shows dialog 827.
                    controller.promoActivity.showDialog(827);
                }
            }
        });
    }
}
