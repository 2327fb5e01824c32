package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.RemoteInput;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messaging.MessageManager;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.TException;
import com.evernote.util.AccountUtils;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import app.enums.ContactsSource;
import app.ext.BroadcastKt;
import logging2.Logger2;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageStoreClient;
import messagestore.MessageSyncChunk;
import messagestore.MessageThreadRequest;
import app.userclient.MessageNotification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService
{
    protected static long lastSyncTime;
    protected static final Logger2 logger;
    private static final Object lock;
    long timestamp;
    private boolean hasPending;

    public static class SyncException extends Exception {
        public SyncException(String message) {
            super(message);
        }
    }

    public static class SyncResult2 {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean attachmentsAdded;
    }

    private static class SyncChanges {
        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> messageIds = new HashSet<>();
        public boolean dirty = false;

        /**
         * Only collected thread or message ids count as pending. The dirty flag is not considered.
         */
        public boolean hasPending() {
            return (threadIds.size() > 0) || (messageIds.size() > 0);
        }
    }

    public static class PermissionException extends MessageAttachment {
        public int privilege = -1;
    };

    protected interface MessageStoreCall {
        long call(long first, long second)
                throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;
    }

    private void processUnfailedMessages(@NonNull Account2 account, EvernoteSession session, MessageStoreClient client, SyncChanges changed) throws Exception {
        Cursor cursor = null;
        try {
            cursor = account.getNotesProvider().query(
                    ProviderContract.ParticipantsTable.CONTENT_URI,
                    new String[]{"id"},
                    "fail_type=?",
                    new String[]{Integer.toString(ContactsSource.NONE.getValue())},
                    "id"
            );

            // A null cursor is only logged. The loop guard below skips it, so the final send still
            // runs.
            if (cursor == null) {
                logger.error("Null cursor returned from query of " + ProviderContract.ParticipantsTable.CONTENT_URI, null);
            }

            while (cursor != null && cursor.moveToNext()) {
                long participantId = cursor.getLong(0);
                sendOutboundMessages(account, session, client, participantId, changed);
            }
        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown while
            // sending.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        // Runs once more with participant id -1 after the per-participant loop, even when the
        // query gave a null cursor or no rows.
        sendOutboundMessages(account, session, client, -1L, changed);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        final AccountManager2 accounts = AccountUtils.accountManager();
        Account2 account = accounts.getAccountFromIntent(intent);
        // Falls back to the active or default account when the intent names none.
        if (account == null) {
            account = accounts.getActiveAccountOrDefault();
        }
        // Reset for every work item. Only the sync-type actions and a null action set it again.
        hasPending = false;

        if (action != null) {
            switch (action) {
                // All four of these actions run the same full message sync.
                case "com.evernote.client.MessageStoreSyncService.SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION":
                case "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION":
                    hasPending = true;
                    syncMessages(account, intent);
                    break;

                case "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION":
                    SyncConnection client = null;
                    try {
                        // For an unusable account nothing is sent and client stays null, so the
                        // finally block has nothing to close.
                        if (account.isUsable()) {
                            EvernoteSession session = EvernoteService.getSession2(getApplicationContext(), account.getAccountInfo());
                            client = session.getMessageStoreSyncConnection();
                            MessageStoreClient storeClient = client.getClient();
                            if (storeClient == null) {
                                logger.error("Cannot get message store client", null);
                            } else {
                                sendDeleteStatus(account, session, storeClient);
                                sendReadStatus(account, session, storeClient);
                            }
                        }
                    } catch (EDAMUserException e) {
                        logger.error("", e);
                    } catch (EDAMSystemException e) {
                        logger.error("", e);
                    } catch (TException e) {
                        logger.error("", e);
                    } catch (EDAMNotFoundException e) {
                        logger.error("", e);
                    } catch (Exception e) {
                        logger.error("Unexpected error syncing messages", e);
                    } finally {
                        // The connection is released on every path, including after an exception.
                        // Errors from close are ignored.
                        if (client != null) {
                            try {
                                client.close();
                            } catch (Exception ex) {
                                // ignore
                            }
                        }
                    }
                    break;

                case "com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION":
                    final Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                    if (remoteInput != null) {
                        final CharSequence replyText = remoteInput.getCharSequence("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY");
                        final long threadId = intent.getLongExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", -1);

                        // The thread id extra defaults to -1 when absent. A reply without a thread
                        // or with empty text is dropped, and this return ends the whole work item.
                        if (threadId == -1 || replyText == null || replyText.length() == 0) {
                            return;
                        }

                        Message2 message = new Message2();
                        // The reply text is wrapped in a msg element before being queued to the
                        // thread's recipients.
                        message.setBody("<msg>" + replyText + "</msg>");
                        final MessageThreadRequest request = new MessageThreadRequest();
                        request.setMessageThreadId(threadId);
                        queueMessageToRecipients(account, message, request);
                    }
                    break;

                case "com.evernote.client.MessageStoreSyncService.PROCESS_PUSH_SYNC_NOTIFICATION_ACTION":
                    final int localNotificationId = intent.getIntExtra("EXTRA_LOCAL_NOTIFICATION_ID", 0);
                    try {
                        final MessageNotification notification = MessageManager.getInstance().getNotification(localNotificationId);
                        // A missing extra gives notification id 0. An unknown id yields no
                        // notification and the push is ignored.
                        if (notification == null) {
                            logger.error("processPushSyncNotification - MessageNotification was null", null);
                            return;
                        }

                        final MessageSyncChunk syncChunk = notification.getSyncChunk();
                        if (syncChunk == null) {
                            logger.error("processPushSyncNotification - MessageNotification had no sync chunk", null);
                            return;
                        }

                        if (syncChunk.isSetMessages()) {
                            final List<Message2> messages = syncChunk.getMessages();
                            if (messages != null && !messages.isEmpty()) {
                                // Uses the id of the first message in the chunk. lastSyncTime only
                                // ever moves forward here.
                                final long lastMsgTime = messages.get(0).getId();
                                if (lastMsgTime > lastSyncTime) {
                                    lastSyncTime = lastMsgTime;
                                }
                            }
                        }

                        final long maxEventId = UsnStore.getMsgMaxEventId(account);
                        // A stored max event id at or past the chunk's max means this chunk's
                        // changes are already applied, so it is dropped without a sync.
                        if (maxEventId >= syncChunk.getChunkMaxEventId()) {
                            logger.error("processPushSyncNotification - Already had changes", null);
                            return;
                        }

                        // The chunk can only be applied on top of exactly the state it was built
                        // from. If the local max event id differs from the notification's previous
                        // event id, changes were missed, so a full sync runs instead.
                        if (maxEventId != notification.getPreviousEventId()) {
                            logger.error("processPushSyncNotification - have missed changes, should just sync", null);
                            startSync(account);
                            return;
                        }

                        // at this point we are up to date to update this change and we should
                        // just process the changes that come back
                        final ArrayList<Pair<Long, Long>> syncIds = new ArrayList<>();
                        // applySyncChunk fills syncIds, which are then attached to the done
                        // broadcast.
                        final SyncResult2 result = applySyncChunk(account, syncChunk, syncIds);
                        logger.debug("Processed push sync chunk successfully -"
                                + " hadChanges: " + result.changed
                                + " hadNewMessages: " + result.hadNewMessages, null);

                        // Listeners are notified only when the chunk changed local data.
                        if (result.changed) {
                            Intent syncIntent = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");
                            syncIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", result.attachmentsAdded);
                            syncIntent.putExtra("EXTRA_HAS_NEW_IDENTITIES", result.hasNewIdentities);
                            putSyncIds(syncIntent, account, syncIds);
                            BroadcastKt.sendAppBroadcast(this, syncIntent);
                        }
                    } catch (Exception e) {
                        logger.error("Error processing sync chunk", e);
                    }
                    break;

                default:
                    androidx.constraintlayout.core.widgets.a_2.a("Unknown action: ", action, logger, null);
                    break;
            }
        } else {
            // start sync
            hasPending = true;
            // An intent with no action is handled as a plain sync request.
            syncMessages(account, intent);
        }
    }

    public static final class StartMessageSyncServiceReceiver extends BroadcastReceiver {

        public static final int NO_FLAGS = 0;

        @Override
        public void onReceive(final Context context, final Intent broadcastIntent) {
            if (broadcastIntent == null) {
                return;
            }

            // The receiver only forwards the service intent wrapped under EXTRA_INTENT. A
            // broadcast without it is logged and dropped.
            final Intent messageSyncServiceIntent = broadcastIntent.getParcelableExtra("EXTRA_INTENT");
            if (messageSyncServiceIntent == null) {
                logger.error("Intent didn't contain the service intent", null);
                return;
            }

            enqueueJob(messageSyncServiceIntent);
        }
    }
}
