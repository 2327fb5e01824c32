/*
 * Builds the system notification for messages of one account that are still waiting to be sent.
 * buildNotification reads that account's list from PendingMessageTracker.pendingMessages. An empty
 * or missing list dismisses a shown pending-send card and produces no notification. Otherwise the
 * title counts the pending messages, the timestamp comes from the first entry, and a resend action
 * broadcasts a wrapped sync intent to MessageSyncService's receiver. Tapping opens the single
 * affected thread, or the messages home screen when several threads are involved. wantToShow
 * always accepts, and contentTapped and updateStatus do nothing.
 */
package com.evernote.messaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.client.MessageSyncService;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.NotificationHandler;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import app.component.ComponentResolver;
import flags.FeatureFlags;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Notification handler for messages still waiting to be sent. Builds one notification per account
 * from PendingMessageTracker.pendingMessages, with a resend action.
 */
public class MessagePendingNotificationUtil implements NotificationHandler {

    /**
     * Fetched from the ComponentResolver on every build that has pending messages; it is used only
     * for the plural title.
     */
    private PluralFormatter mPlurr;

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notificationType) {
        // Always true, so the real decision is made in buildNotification, which returns null when
        // there is nothing to show.
        return true;
    }


    @Override
    public Notification buildNotification(Context context, @NonNull Account2 account, MessageCard.NotificationType type) {

        // A null return means no notification is posted while the share host is disabled.
        if (ShareHostActivity.isDisabled(context)) {
            return null;
        }

        final List<MessageUtil.PendingMessage> pendings = PendingMessageTracker.pendingMessages.get(account.getAccountId());
        final String titleText, contentText;
        final MessageUtil.PendingMessage latestPending;
        final int threadsCnt;

        if (pendings != null && !pendings.isEmpty()) {
            mPlurr = ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
            // Distinct thread ids are counted through a set; for example, three pending messages
            // in threads A, A and B give threadsCnt 2, so a tap opens the messages home screen.
            final Set<Object> threads = new HashSet<>();
            for (MessageUtil.PendingMessage pend : pendings) {
                threads.add(pend.threadId);
            }
            threadsCnt = threads.size();

            // The title counts messages, not threads: the "N" placeholder is replaced with
            // pendings.size(), for example "3".
            titleText = mPlurr.format(R.string.plural_chat_pending, "N", Integer.toString(pendings.size()));
            contentText = context.getResources().getString(R.string.chat_pending_message);

            // The first list entry supplies the notification time and, when there is a single
            // thread, the thread to open; which message that is depends on the list's order.
            latestPending = pendings.get(0);

        } else {
            // Only a card currently in the SHOWN state is dismissed; in either case null means no
            // notification is built.
            if (MessageManager.getInstance().getMessageState(MessageCard.NotificationType.MESSAGE_SEND_PENDING) == MessageCard.CardState.SHOWN) {
                MessageManager.getInstance().dismissMessage(account, MessageCard.NotificationType.MESSAGE_SEND_PENDING);
            }
            return null;
        }

        final ENNotificationsBuilder notificationsBuilder = new ENNotificationsBuilder(context);
        notificationsBuilder.setMessageChannel(account);
        final NotificationCompat.Builder builder = notificationsBuilder
                .setWhen(latestPending.timestamp)
                .setContentTitle(titleText)
                .setContentText(contentText);

        // The ticker is set only when the tracker's changed flag is on, so a rebuild with the flag
        // off does not re-announce the title.
        if (PendingMessageTracker.changed) {
            builder.setTicker(titleText);
        }

        final Intent resendIntent = new Intent("com.evernote.client.MessageStoreSyncService.SYNC_ACTION");
        AccountUtils.accountManager().putAccountInIntent(resendIntent, account);
        // The current-time data URI makes this sync intent differ from the one built on any
        // earlier call.
        resendIntent.setData(Uri.parse("timestamp" + System.currentTimeMillis()));

        String resendActionString = context.getResources().getString(R.string.resend);
        int noFlags = MessageSyncService.StartMessageSyncServiceReceiver.NO_FLAGS;
        int drawableId = R.drawable.ic_stat_notify_pending;
        // The resend action broadcasts to StartMessageSyncServiceReceiver, with the sync intent
        // carried in the EXTRA_INTENT extra.
        builder.addAction(drawableId, resendActionString,
                PendingIntent.getBroadcast(context, 0,
                        new Intent(Evernote.getAppContext(), MessageSyncService.StartMessageSyncServiceReceiver.class)
                                .putExtra("EXTRA_INTENT", resendIntent),
                        com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(0, true)));

        // Setting raw notification attributes
        final Notification notification = builder.build();
        // Vibration and sound defaults are OR'd into the built notification, so any defaults the
        // builder already set are kept.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Setting intent that this notification launches.
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AccountUtils.accountManager().putAccountInIntent(intent, account);

        // Exactly one distinct thread opens that thread directly; an existing thread passes its id
        // as ExtraThreadId, and any other thread passes it as ExtraOutboundThreadId.
        if (threadsCnt == 1) {
            intent.setClass(context, FeatureFlags.MessageThreadActivityProvider.getActivityClass());
            intent.putExtra("FRAGMENT_ID", 3750);
            intent.setAction("com.obnevio.action.VIEW_MESSAGE_THREAD");
            if (latestPending.isExistingThread) {
                intent.putExtra("ExtraThreadId", latestPending.threadId);
            } else {
                intent.putExtra("ExtraOutboundThreadId", latestPending.threadId);
            }
        } else {
            intent.setClass(context, MessagesHomeActivity.class);
        }
        // A fresh data URI makes Intent.filterEquals treat this intent as distinct, so
        // PendingIntent.getActivity with request code 0 does not match a previously created
        // pending intent.
        intent.setData(Uri.parse(new StringBuilder("timestamp").append(System.currentTimeMillis()).toString()));

        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(0, true));
        return notification;
    }

    @Override
    public void contentTapped(Context context, Account2 account, MessageCard.NotificationType type) {
    }

    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageCard.CardKey cardKey, Context context) {

    }
}
