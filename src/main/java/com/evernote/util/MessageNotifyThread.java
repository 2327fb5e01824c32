/*
 * Runs on its own thread to refresh the pending-send and failed-send message trackers for one
 * account. For each tracker that changed and still holds messages, it shows a notification card.
 * The whole refresh holds MultiUseReceiver.lock, so it never interleaves with other code guarded
 * by that lock. The pending tracker is handled before the failed one, and both are updated on
 * every run.
 */
package com.evernote.util;

import com.evernote.client.Account2;
import com.evernote.messages.MessageCard.NotificationType;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.FailedMessageTracker;
import com.evernote.messaging.PendingMessageTracker;

class MessageNotifyThread extends Thread {
    final Account2 account;
    MessageNotifyThread(MultiUseReceiver multiUseReceiver, Account2 lc){
        super();
        this.account = lc;
    }

    @Override
    public void run() {
        synchronized (MultiUseReceiver.lock) {

            // update send pending notification
            if (PendingMessageTracker.changed) {
                PendingMessageTracker.update(account);

                // show card
                if (PendingMessageTracker.hasMessages) {
                    // A failure to show the card is only logged, so the failed-message tracker
                    // below is still updated.
                    try {
                        MessageManager.getInstance().showNotification(account, NotificationType.MESSAGE_SEND_PENDING);
                    } catch (Exception e) {
                        MultiUseReceiver.logger.debug(
                                "Failed to show notification:"
                                        + NotificationType.MESSAGE_SEND_PENDING.name()
                                        + "-" + e.toString(), null);
                    }
                }
            } else {
                PendingMessageTracker.update(account);
            }

            // update message send fail notification
            if (FailedMessageTracker.changed) {
                FailedMessageTracker.update(account);

                // show card
                if (FailedMessageTracker.hasMessages) {
                    try {
                        MessageManager.getInstance().showNotification(account, NotificationType.MESSAGE_SEND_FAIL);
                    } catch (Exception e) {
                        MultiUseReceiver.logger.debug(
                                "Failed to show notification:"
                                        + NotificationType.MESSAGE_SEND_FAIL.name()
                                        + "-" + e.toString(), null);
                    }
                }
            }else {
                FailedMessageTracker.update(account);
            }
        }
    }
}
