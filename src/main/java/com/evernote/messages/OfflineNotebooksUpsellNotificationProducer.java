/*
 * Shows a one-time offline-notebook upsell notification when connectivity changes.
 * setWantToShowNotifications stores the reminder preference and registers or unregisters one
 * shared receiver for connectivity broadcasts on the application context. onReceive asks the
 * notification type's producer whether to show, then passes the notification to MessageManager.
 * buildNotification calls setWantToShowNotifications(false), which clears the preference that
 * wantToShow requires and stops listening. wantToShow also needs a non-business account without
 * offline notebook access.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.tracker.Tracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;
import com.obnevio.R;
import logging2.Logger2;
import app.image.ServiceLevel;

public class OfflineNotebooksUpsellNotificationProducer extends BroadcastReceiver implements NotificationHandler {

    protected static final Logger2 LOGGER = Logger2.forClass(OfflineNotebooksUpsellNotificationProducer.class);

    /**
     * Held only in memory, so it starts false in each process while the stored preference
     * persists.
     */
    private static boolean sRegistered;

    private static OfflineNotebooksUpsellNotificationProducer sReceiverInstance;

    /**
     * Lazily creates one shared instance. Because of synchronization, concurrent callers get the
     * same object, and unregisterReceiver needs the exact object that was registered.
     */
    private static synchronized OfflineNotebooksUpsellNotificationProducer getReceiverInstance() {
        if (sReceiverInstance == null) {
            sReceiverInstance = new OfflineNotebooksUpsellNotificationProducer();
        }
        return sReceiverInstance;
    }

    public static void setWantToShowNotifications(boolean wantToShow) {
        //noinspection ResultOfMethodCallIgnored
        AppPrefs.offlineNotebooksUpsellNotificationsReminderSet.setValue(wantToShow);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (wantToShow) {
            // The flag prevents registering twice. The matching guard below prevents unregistering
            // a receiver that is not registered, which Android rejects with an exception.
            if (!sRegistered) {
                Evernote.getAppContext().registerReceiver(getReceiverInstance(), intentFilter);
            }
            sRegistered = true;
        } else {
            if (sRegistered) {
                Evernote.getAppContext().unregisterReceiver(getReceiverInstance());
            }
            sRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LOGGER.debug("onReceive() action=" + action, null);
        // Any other action, or a null one, is ignored.
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {
                final AccountManager2 accountManager = AccountUtils.accountManager();
                final Account2 account = accountManager.getActiveAccountOrDefault();
                MessageCard.NotificationType notification = MessageCard.NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER;
                if (notification.getNotificationProducer().wantToShow(context, account, notification)) {
                    MessageManager.getInstance().showNotification(account, notification);
                }
            } catch (Exception exception) {
                LOGGER.debug(new StringBuilder("Failed to show notification:")
                        .append(MessageCard.NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER.name()).append("-")
                        .append(exception.toString()).toString(), null);
            }
        }
    }

    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCard.NotificationType notification) {
        final Intent upsellIntent = NewTierCarouselActivity.newIntent(account, context, true,
                                                                              ServiceLevel.PLUS,
                                                                              "ctxt_offline_notification_reminder");
        // Marks offline access as the feature to highlight in the upsell screen.
        NewTierCarouselActivity.addHighlightedFeatureToIntent(upsellIntent,"OFFLINE");

        // The reminder is shown only once, so stop listening for connectivity changes.
        setWantToShowNotifications(false);

        final String title = Evernote.isChinaBuild() ? "Jotbook CN" : "Jotbook";

        final String body = context.getResources().getString(R.string.offline_notebook_notification_body);
        // account is dereferenced here and in contentTapped and wantToShow, so these paths need a
        // non-null account.
        Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "saw_upsell", "ctxt_offline_notification_reminder");
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setActivityIntent(upsellIntent);
        return builder.setContentTitle(title)
                      .setContentText(body)
                      .build();
    }

    @Override
    public void contentTapped(Context context, Account2 account, MessageCard.NotificationType notification) {
        Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", "ctxt_offline_notification_reminder");
    }


    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notification) {
        final boolean isNotBusiness = !account.isBusinessAccount();
        // True until buildNotification, or any call with false, clears the reminder preference.
        final boolean hasNotSeenNotification = AppPrefs.offlineNotebooksUpsellNotificationsReminderSet.getValue();
        // True when the feature gate denies offline notebook access for this account.
        final boolean exceedsUserLimit = !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, account);
        return isNotBusiness && hasNotSeenNotification && exceedsUserLimit;
    }

    @Override
    public void updateStatus(final MessageManager messageManager, final Account2 account, final MessageCard.CardKey cardKey, final Context context) {

    }

}
