package com.evernote.messaging;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

/**
 * The number of unread work chat threads of the active account; hidden while there are none. The
 * note list refreshes it when messages were synced or a thread's read state changed.
 */
public class MessageNotificationBadge extends AppCompatTextView {

    protected static final Logger2 LOG = Logger2.forClass(MessageNotificationBadge.class);

    public MessageNotificationBadge(Context context) {
        super(context);
        setVisibility(View.GONE);
        refreshUnreadCount();
    }

    /** Counts the unread threads off the main thread and shows the count. */
    public void refreshUnreadCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int unread = 0;
                try {
                    Account2 account = AccountUtils.defaultAccount();
                    if (account.isUsable()) {
                        for (ThreadSummary thread : account.getMessageUtil().getThreads(null)) {
                            if (thread.unread) {
                                unread++;
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Couldn't count the unread threads", e);
                }
                final int count = unread;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setText(count > 0 ? Integer.toString(count) : null);
                        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }, "MessageNotificationBadge").start();
    }
}
