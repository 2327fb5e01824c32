/*
 * Handles the notification action broadcast. It parses a notification id from the intent data.
 * When the data has a content scheme, it treats the broadcast as a tap: it notifies the
 * notification's producer and sends any CONTENT_TAP pending intent. It then reports the
 * notification as dismissed to MessageManager, or dismisses every notification when no type was
 * resolved. Last, it tells the application-level tap handler, and it does this on both paths.
 */
package com.evernote.messages;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.AccountUtils;
import logging2.Logger2;

public class MessageReceiver extends BroadcastReceiver {

    protected static final Logger2 LOGGER = Logger2.forClass(MessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.info("intent received", null);
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("com.obnevio.action.NOTIFICATION_ACTION")) {
            Uri data = intent.getData();
            AccountManager2 accountManager = AccountUtils.accountManager();
            // Falls back to the active or default account when the intent carries none.
            Account2 account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getActiveAccountOrDefault();
            }
            int notificationId = 0;
            MessageCard.NotificationType notification = null;

            if (data != null) {

                try {
                    // For opaque data such as "content:12", the scheme-specific part is "12". A
                    // non-numeric part throws, is logged, and leaves the id at 0.
                    notificationId = Integer.parseInt(data.getSchemeSpecificPart());
                    if (notificationId > 0) {
                        LOGGER.info("Notification id=" + notificationId + " action", null);
                        notification = MessageCard.NotificationType.getNotificationById(notificationId);
                    }
                } catch (Exception e) {
                    LOGGER.error("Couldn't parse notification id from dismiss intent data " + data, e);
                }

                // Notify the provider that the content was tapped. A content scheme in the data field indicates a tap.
                if (ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {
                    if (notification != null) {
                        try {
                            notification.getNotificationProducer()
                                    .contentTapped(context, account, notification);
                        } catch (Exception exception) {
                            LOGGER.error("Couldn't notify producer of action", exception);
                        }
                    }

                    // Send the content intent if it's present
                    if (intent.hasExtra("CONTENT_TAP")) {
                        final PendingIntent contentIntent = intent.getParcelableExtra("CONTENT_TAP");
                        try {
                            // A missing or null extra is skipped. A cancelled pending intent is
                            // only logged.
                            if (contentIntent != null) {
                                contentIntent.send();
                            }
                            LOGGER.info("Sent content intent", null);
                        } catch (PendingIntent.CanceledException e) {
                            LOGGER.info("Failed to send content intent due to CanceledException", null);
                        }
                    }
                }
            }

            final MessageManager messageManager = MessageManager.getInstance();
            if (notificationId > 0) {
                LOGGER.info("Notification id=" + notificationId + " dismissed", null);
                // Looks the type up again from the same id, so a tap and a dismissal resolve the
                // same notification.
                notification = MessageCard.NotificationType.getNotificationById(notificationId);
            } else {
                LOGGER.info("Unknown notification dismissed", null);
            }
            if (notification != null) {
                messageManager.onNotificationDismissed(notification);
            } else {
                // An id of 0 or below, or an unknown id, dismisses all notifications.
                messageManager.dismissAllNotifications();
            }

            Evernote.onNotificationTapped(account);
        }
    }
}
