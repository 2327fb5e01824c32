/*
 * Promotion producer that decides whether to offer the subscription reminder dialog.
 * updatePromotionStatus fetches, synchronously, the status of the selected plan promotions and
 * stores the id of the most recently shown one under "latest_selected_promotion_id". The reminder
 * dialog and notification both read that preference. wantToShowInternal accepts only activity
 * triggers for a non-premium account whose stored id is still one of the selected plan ids.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.util.CollectionUtil;
import com.evernote.util.TimeUtils;
import app.marketing.PromotionManager;
import app.userclient.Promotion;
import logging2.Logger2;

import java.util.List;

public class SubscriptionReminderProducer extends PromotionsProducer {

    protected static final Logger2 LOGGER = Logger2.forClass(SubscriptionReminderProducer.class);

    public SubscriptionReminderProducer() {
        super(SubscriptionReminderProducer.class.getSimpleName());
    }

    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return false;
    }

    /**
     * Returns -2 when no statuses come back, and otherwise one hour in milliseconds. If no
     * promotion has been shown, the stored preference is left unchanged.
     */
    public static long updatePromotionStatus(final Account2 account) {
        List<String> selectedPromotions = PromotionManager.getSelectedPlanIds();

        List<Promotion> promotionStatusList = PromotionManager.getPromotionStatusSync(account, selectedPromotions);

        if (CollectionUtil.isCollectionEmpty(promotionStatusList)) {
            LOGGER.warn("updatePromotionStatus - promotionStatusList is empty", null);
            return -2;
        }

        long timeShownLast = 0;
        Promotion latestShownPromo = null;

        for (Promotion promotionStatus : promotionStatusList) {
            // Promotions never shown are skipped whatever their time. Example: (count 2, time
            // 500), (count 0, time 990), (count 1, time 900) picks the third.
            if (promotionStatus.getShownCount() > 0) {
                // The comparison is strict, so on equal times the first promotion in the list
                // wins, and a last-shown time of 0 is never picked.
                if (promotionStatus.getTimeLastShown() > timeShownLast) {
                    latestShownPromo = promotionStatus;
                    timeShownLast = promotionStatus.getTimeLastShown();
                }
            }
        }

        if (latestShownPromo != null) {
            AppPreferences.writeStringValue("latest_selected_promotion_id", latestShownPromo.getPromotionId());
        }

        return TimeUtils.hoursToMillis(1);
    }

    @Override
    protected long updateStatus(Context context, Account2 account) {
        return updatePromotionStatus(account);
    }

    @Override
    public boolean wantToShowInternal(Context context, Account2 account, MessageTrigger.TriggerPoint triggerPoint, boolean b) {
        if (!MessageTrigger.ACTIVITY_TRIGGERS.contains(triggerPoint)) {
            return false;
        }

        if (account == null) {
            return false;
        }

        String selectedPromotionId = AppPreferences.getStringValue("latest_selected_promotion_id", "");

        // mIntent is assigned on every call that passes the account check, even when the method
        // then returns false.
        mIntent = new Intent(context, SubscriptionReminderDialogActivity.class);

        // if we found a valid plan and the account is not yet premium, then we want to show
        return !account.getAccountInfo().isPremium() && PromotionManager.getSelectedPlanIds().contains(selectedPromotionId);
    }
}
