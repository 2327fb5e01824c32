/*
 * Handles four message and upload broadcasts for one account, taken from the intent or else the
 * active account. The action string is first mapped to a small code and then dispatched. Sending
 * failures and sync completions start a MessageNotifyThread, thread-state updates re-show the chat
 * notification, and the dismiss action clears stored upload-notification data.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import logging2.Logger2;

public class MultiUseReceiver extends BroadcastReceiver {
    protected static final Logger2 logger = Logger2.forClass(MultiUseReceiver.class);
    static final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        logger.debug("onReceive() action=" + action, null);
        AccountManager2 accountManager = AccountUtils.accountManager();
        Account2 accountFromIntent = accountManager.getAccountFromIntent(intent);
        // The account is resolved before the action is checked, so even a null or unknown action
        // triggers this lookup.
        if (accountFromIntent == null) {
            accountFromIntent = accountManager.getActiveAccountOrDefault();
        }
        if (action != null) {
            // Stays -1 for unknown actions, which then match no branch and are ignored.
            int actionType = -1;
            switch (action) {
                case "com.obnevio.action.MESSAGE_SENDING_FAILED":
                    actionType = 0;
                    break;
                case "com.obnevio.action.MESSAGE_SYNC_DONE":
                    actionType = 1;
                    break;
                case "com.obnevio.action.THREAD_STATE_UPDATED":
                    actionType = 2;
                    break;
                case "com.obnevio.action.ACTION_DISMISS_UPLOAD_NOTIFICATIONS":
                    actionType = 3;
                    break;
                default:
                    break;
            }
            if (actionType == 0) {
                new MessageNotifyThread(this, accountFromIntent).start();
            } else if (actionType == 1) {
                long[] longArrayExtra = intent.getLongArrayExtra("EXTRA_MESSAGE_IDS");
                // The new-message notification is shown only when the sync reported at least one
                // message id. The notify thread below starts either way.
                if (longArrayExtra != null && longArrayExtra.length > 0) {
                    try {
                        MessageManager.getInstance().showNotification(accountFromIntent, MessageCard.NotificationType.NEW_CHAT_MESSAGE);
                    } catch (Exception e) {
                        // A failed notification is only logged at debug level, so the notify
                        // thread still starts.
                        StringBuilder sb = new StringBuilder("Failed to show notification:");
                        sb.append(MessageCard.NotificationType.NEW_CHAT_MESSAGE.name());
                        sb.append("-");
                        sb.append(e.toString());
                        logger.debug(sb.toString(), null);
                    }
                }
                new MessageNotifyThread(this, accountFromIntent).start();
            } else if (actionType == 2) {
                MessageManager messageManager = MessageManager.getInstance();
                MessageCard.NotificationType notificationType = MessageCard.NotificationType.NEW_CHAT_MESSAGE;
                // Refreshes only while the chat card is in the SHOWN state. Otherwise the update
                // is ignored.
                if (messageManager.getMessageState(notificationType) == MessageCard.CardState.SHOWN) {
                    try {
                        MessageManager.getInstance().showNotification(accountFromIntent, notificationType);
                    } catch (Exception e2) {
                        StringBuilder sb2 = new StringBuilder("Failed to show notification:");
                        sb2.append(MessageCard.NotificationType.NEW_CHAT_MESSAGE.name());
                        sb2.append("-");
                        sb2.append(e2.toString());
                        logger.debug(sb2.toString(), null);
                    }
                }
            } else if (actionType == 3) {
                // Removes the upload count and the inbox lines in one edit, and apply writes them
                // asynchronously.
                AppPreferences.getAppPreferences(context).edit().remove("upload_count").remove("notification_inbox_lines").apply();
            }
        }
    }
}
