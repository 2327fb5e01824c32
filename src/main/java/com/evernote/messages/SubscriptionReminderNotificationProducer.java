/*
 * Builds and tracks the reminder notification for the plan stored under
 * "latest_selected_promotion_id". Plus plan ids get the Plus text and carousel, and every other id
 * gets Premium. contentTapped records acceptance using the same split. wantToShow gates display on
 * an active, non-premium account and on MessageManager's count and time for the reminder dialog.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.TimeUtils;
import com.obnevio.R;

import app.image.ServiceLevel;
import app.marketing.PromotionManager;
import logging2.Logger2;

import com.evernote.client.tracker.Tracker;

/**
 * Creates a notification to remind the user about the subscription upgrade if they had started
 * but not completed the upgrade during billing [cart abandonment].
 * The promotion relies on MessageManager to make sure that the notification cannot be shown
 * unless the subscription reminder dialog had been displayed.
 */
public class SubscriptionReminderNotificationProducer implements NotificationHandler {
    protected static final Logger2 LOGGER = Logger2.forClass(SubscriptionReminderNotificationProducer.class);

    /**
     * Formats the chosen tier's upload limit into the message and points the tap intent at the
     * tier carousel. Each call also records a saw_upsell event, so building the notification
     * counts as a view. For example, an empty stored id takes the premium branch.
     */
    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCard.NotificationType notificationType) {
        String selectedId = AppPreferences.getStringValue("latest_selected_promotion_id", "");
        String title = context.getResources().getString(R.string.subscription_reminder_notification_title);
        String message;

        Intent builtIntent;

        if (PromotionManager.isPlusPlan(selectedId)) {
            builtIntent = NewTierCarouselActivity.newIntent(account, context, true, ServiceLevel.PLUS, "ctxt_cartabandon_notification_plus");
            String limitStr = AppPreferences.AccountLimitsCache.formatUploadLimit(ServiceLevel.PLUS);
            message = context.getResources().getString(R.string.subscription_reminder_notification_msg_plus, limitStr);

            Tracker.trackEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_plus");
        } else {
            builtIntent = NewTierCarouselActivity.newIntent(account, context, true, ServiceLevel.PREMIUM, "ctxt_cartabandon_notification_premium");
            String limitStr = AppPreferences.AccountLimitsCache.formatUploadLimit(ServiceLevel.PREMIUM);
            message = context.getResources().getString(R.string.subscription_reminder_notification_msg_premium, limitStr);

            Tracker.trackEvent("upgrade_basic", "saw_upsell", "ctxt_cartabandon_notification_premium");
        }

        ENNotificationsBuilder notificationBuilder = new ENNotificationsBuilder(context);
        notificationBuilder.setActivityIntent(builtIntent);

        return notificationBuilder.setContentTitle(title).setContentText(message).build();
    }

    @Override
    public void contentTapped(Context context, Account2 account, MessageCard.NotificationType notificationType) {
        String selectedId = AppPreferences.getStringValue("latest_selected_promotion_id", "");

        if (PromotionManager.isPlusPlan(selectedId)) {
            Tracker.trackEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_plus");
        } else {
            Tracker.trackEvent("upgrade_basic", "accepted_upsell", "ctxt_cartabandon_notification_premium");
        }
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notificationType) {
        // only show for an active account
        if(account == null || !account.isActive()) return false;

        final MessageManager messageManager = MessageManager.getInstance();

        // This logging runs only when the feature check passes and does not affect the result.
        if (AccountUtils.features().isEnabled()) {
            LOGGER.debug("SUBSCRIPTION_REMINDER_DIALOG shown count:" + messageManager.getMessageCount(MessageCard.CardShowContext.SUBSCRIPTION_REMINDER_DIALOG), null);
            LOGGER.debug("Time in millisec since SUBSCRIPTION_REMINDER_DIALOG was shown:" +
                    (System.currentTimeMillis() - messageManager.getMessageTime(MessageCard.CardShowContext.SUBSCRIPTION_REMINDER_DIALOG)), null);
        }

        // show only when
        // - the account is not premium
        // - the subscription reminder dialog has been shown once
        // - time elapsed since the subscription reminder dialog was shown is more than one day
        if (!account.getAccountInfo().isPremium() &&
            messageManager.getMessageCount(MessageCard.CardShowContext.SUBSCRIPTION_REMINDER_DIALOG) == 1 &&
            (System.currentTimeMillis() - messageManager.getMessageTime(MessageCard.CardShowContext.SUBSCRIPTION_REMINDER_DIALOG) > TimeUtils.daysToMillis(1))) {
            // The count must be exactly 1, so a dialog shown twice or never blocks the
            // notification. Example: a non-premium account whose dialog was shown once, 30 hours
            // ago, gives 30h > 24h, so this returns true. At exactly 24 hours, the strict > gives
            // false.
            return true;
        }

        return false;
    }

    @Override
    public void updateStatus(MessageManager mgr, Account2 account, MessageCard.CardKey cardKey, Context appContext) {
        // nothing to do here
    }

}
