/*
 * Keeps the local messaging tables in step with a remote message store and sends queued outbound
 * messages, running as a job-queue service that handles one intent at a time through onHandleWork.
 * Callers queue work with startAction or the queueMessage methods, which write outbound rows
 * through the account's providers and enqueue an action. onHandleWork dispatches on the action,
 * most often to syncMessages, which sends blocked-user updates and pending outbound messages,
 * pulls sync chunks after the stored max event id, applies them with applySyncChunk and
 * processMessage, then pushes read and delete markers. The instance field lastEventId carries the
 * shortest retry delay found while sending back into syncMessages, and hasPending, set per intent,
 * picks how processMessage signals read updates. The static lock keeps lookups and links between
 * outbound threads and server threads from interleaving, and retries are scheduled as
 * network-bound jobs from retryDelays or the short and long polling tables.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.TException;
import com.evernote.util.AccountUtils;
import com.evernote.util.TimeUtils;
import com.obnevio.profile.db.ProfileDbMaintenance;
import edam.ErrorCode;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import java.util.concurrent.TimeUnit;
import logging2.Logger2;
import messagestore.MessageStoreClient;
import notestore.SyncExtras;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import androidx.core.app.JobIntentService;
import androidx.core.app.RemoteInput;
import app.enums.ContactsSource;
import app.enums.RecipientType;
import app.ext.BroadcastKt;
import app.image.Contact2;
import app.image.ContactType;
import app.image.NoteShareResult;
import app.image.NotebookPermissionType;
import app.image.SharePrivilege;
import app.model2.NoteStoreClient;
import app.model2.NotebookShare;
import app.service.ServiceIdMap;
import app.sync.NoteSync;
import app.userclient.MessageNotification;
import logging3.Timber;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.MessagingRecipient;
import com.evernote.messaging.WorkChatTracker;
import com.evernote.preferences.Flags;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.dbupgrade.MiscUpgrade;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.notebook.NotebookSharingSession;
import com.evernote.util.CrashReporter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import lombok.SneakyThrows;
import messagestore.Identity;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageSyncChunk;
import messagestore.MessageSyncRequest;
import messagestore.MessageThread;
import messagestore.MessageThreadChange;
import messagestore.MessageThreadInfo;
import messagestore.MessageThreadRequest;
import messagestore.ThreadCreateRequest;
import messagestore.ThreadCreateResult;
import messaging.AttachmentType;
import messaging.MessageThreadChangeType;
import org.json.JSONArray;
import query.Converter;
import query.QueryResult;

public class MessageSyncService extends EvernoteJobIntentService {

    /**
     * Besides naming a job, sendOutboundMessages compares this value in milliseconds with a
     * message's age, so an unsent message whose sent_at is at least 60000 ms (one minute) in the
     * past is listed in the failure broadcast.
     */
    public static final long jobId = 60000;
    /**
     * Retry delays in seconds, indexed by a message's send attempt count: 15, 30, 60, 600 and
     * 1200. processSendAttempts only picks rows with fewer attempts than this array has entries,
     * so its index stays in range, and sendOutboundMessages checks the length before indexing.
     */
    private static final long[] retryDelays = {
            15, 30,
            TimeUnit.MINUTES.toSeconds(1),
            TimeUnit.MINUTES.toSeconds(10),
            TimeUnit.MINUTES.toSeconds(20),
    };
    public static final int ZERO = 0;
    protected static final Logger2 logger = Logger2.forTag("MessageSyncService");
    /**
     * Shared by all instances; the push-notification path raises it to the id of the first message
     * in a pushed chunk, and the main-thread handler compares against it before running a polling
     * sync.
     */
    protected static long lastSyncTime = ZERO;

    /**
     * Reset to Long.MAX_VALUE at the start of each syncMessages call and lowered by failed sends
     * to the smallest retry delay in seconds; any other value after the send pass makes
     * syncMessages schedule a retry job with that delay.
     */
    long lastEventId;
    private boolean running;

    /**
     * Set per intent in onHandleWork and true for the sync and send actions; processMessage passes
     * type 1 to updateReadStatus when it is true and type 2 otherwise.
     */
    private boolean hasPending;
    protected static long lastSyncTimestamp;
    long syncStartTime;
    private boolean isSyncing;
    long timestamp;

    /**
     * Polling delays in seconds used by schedulePolling, one per iteration: nine entries rising
     * from 15 s to 60 s.
     */
    private static final long[] SHORT_DELAYS = {15, 15, 15, 15, 30, 30, 60, 60, 60};
    /**
     * Twenty entries ending in ten-minute waits, chosen when a send pass touched an outbound
     * thread or a server thread without recent traffic.
     */
    private static final long[] LONG_DELAYS = {
            15, 15, 15, 15, 30, 30, 60, 60, 120, 120, 120, 120, 600, 600, 600, 600, 600, 600, 600, 600
    };

    /**
     * Pushes each thread's locally recorded max deleted message id to the message store through
     * updateThreadStatus, which writes the server's answer into max_deleted_message_id and clears
     * the local column. Returns true if at least one server call returned normally.
     */
    private boolean sendDeleteStatus(@NonNull Account2 account, final EvernoteSession mSession, final MessageStoreClient messageStoreClient) {
        return updateThreadStatus(account, "sendUpdateDeleteStatus", "max_deleted_message_id", "local_max_deleted_message_id", new EventRangeProcessor() {
            @Override
            public long processRange(long threadId, long maxLocalMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
                return messageStoreClient.updateDeletionStatus(mSession.getAuthenticationToken(), threadId, maxLocalMessageId);
            }
        });
    }

    /**
     * Pushes each thread's locally recorded last read message id through updateThreadStatus,
     * storing the server's answer in last_read_message_id and clearing the local column. Returns
     * true if at least one server call returned normally.
     */
    private boolean sendReadStatus(@NonNull Account2 account, final EvernoteSession mSession, final MessageStoreClient messageStoreClient) {
        return updateThreadStatus(account, "sendUpdateReadStatus", "last_read_message_id", "local_last_read_message_id", new EventRangeProcessor() {
            @Override
            public long processRange(long threadId, long maxLocalMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
                return messageStoreClient.updateReadStatus(mSession.getAuthenticationToken(), threadId, maxLocalMessageId);
            }
        });
    }

    /**
     * Shared loop for read and delete markers: valueColumn holds the server's last known value,
     * and localValueColumn a pending local value that is non-null while it still has to be sent.
     * For each pending thread the processor sends the local value, and the returned value replaces
     * valueColumn while the local column is cleared. Example: server 10, local 15, call returns
     * 15, so the row becomes 15 and null. Returns true only when a processor call returned
     * normally.
     */
    private boolean updateThreadStatus(@NonNull Account2 account, String errorTag, String valueColumn, String localValueColumn, EventRangeProcessor processor) {
        boolean updatedARow = false;
        Cursor c = null;
        try {
            // Only threads with a pending local value are read; columns come back as thread id,
            // server value, local value, matching the indexes read below.
            c = account.getNotesProvider().query(ProviderContract.MessageThreads.CONTENT_URI,
                    new String[]{"message_thread_id", valueColumn, localValueColumn},
                    localValueColumn + " is not null", null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Whether this row is written back; cleared on transient errors so the local
                    // value stays and is sent again on a later pass.
                    boolean updateThumbstone = true;
                    long threadId = c.getLong(0);
                    long serverValue = c.getLong(1);
                    final long maxLocalMessageId = c.getLong(2);
                    // only update thumbstones if maxLocalMessageId is greater than the
                    // current one on the server
                    if (maxLocalMessageId > serverValue) {
                        // A thread the server reports as not found keeps updateThumbstone true, so
                        // the pending value is cleared and the old server value written back,
                        // which ends retries for it.
                        try {
                            serverValue = processor.processRange(threadId, maxLocalMessageId);
                            updatedARow = true;
                        } catch (EDAMNotFoundException e) {
                            logger.error(errorTag + " EDAMNotFoundException for thread " + threadId + " and message " + maxLocalMessageId, e);
                        } catch (ThriftException e) {
                            // Transport failures keep the local value so the next pass sends it
                            // again.
                            updateThumbstone = false;
                            logger.error(errorTag + " TException message: " + e.getMessage(), e.getCause());
                        } catch (EDAMUserException e) {
                            logger.error(errorTag + " EDAMUserException message: " + e.getParameter() + ":" + e.getErrorCode(), e);
                            // A permission error on the authentication token adopts the local
                            // value as the server value, so the row stops being retried; other
                            // user errors also clear the local value but keep the old server
                            // value.
                            if (ErrorCode.PERMISSION_DENIED == e.getErrorCode() && "authenticationToken".equals(e.getParameter())) {
                                serverValue = maxLocalMessageId;
                            }
                        } catch (EDAMSystemException e) {
                            // Server-side system errors, like transport errors, leave the row
                            // pending.
                            updateThumbstone = false;
                            logger.error(errorTag + " EDAMSystemException message: " + e.getMessage() + ":" + e.getErrorCode(), e);
                        }
                    } else {
                        // When the local value is not ahead of the server, nothing is sent or
                        // written and the local column keeps its value.
                        updateThumbstone = false;
                    }
                    if (updateThumbstone) {
                        final ContentValues values = new ContentValues();
                        values.put(valueColumn, serverValue);
                        values.putNull(localValueColumn);
                        // Matches by thread id, so exactly one row is expected; any other count is
                        // only logged.
                        int cnt = account.getTimeProvider().update(ProviderContract.MessageThreads.CONTENT_URI,
                                values, "message_thread_id=?", new String[]{Long.toString(threadId)});
                        if (cnt != 1) {
                            logger.error(errorTag + " update of " + threadId + " didn't update just one row: " + cnt, null);
                        }
                    }
                }
            } else {
                logger.debug("Cannot get message thread cursor", null);
            }
        } finally {
            // The cursor is closed on every path, including exceptions from the provider or the
            // processor, and errors while closing are swallowed.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
        return updatedARow;
    }

    /**
     * Guards the lookup of threads by original outbound thread id and the three-step link in
     * linkOutboundThread, so the two do not interleave.
     */
    private static final Object lock = new Object();
    /**
     * Held by insertOutboundMessage while it resolves the destination and writes the outbound
     * message, its participants and attachments, so two queued messages are not written
     * interleaved.
     */
    private static final Object attachmentLock = new Object();

    /**
     * Records in the account's stats tracker whether a message sync is pending; the main-thread
     * handler sets it before starting a polling sync.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setSyncState(Account2 account, boolean hasPending) {
        account.getStatsTracker().messageSyncPending.setValue(hasPending);
    }

    /**
     * Queues the SYNC action without a server event id, so syncMessages asks the note store for
     * the user's max message event id.
     */
    public static void startSync(Account2 account) {
        startAction(account, "com.evernote.client.MessageStoreSyncService.SYNC_ACTION", null);
    }

    /**
     * Main-looper handler: what=1 starts the SEND_THREAD_UPDATES action for the account in
     * msg.obj, and updateReadStatus posts it either at once or after 20 seconds.
     */
    private static final Handler handler;

    static {
        int baseUnit = TimeUtils.ZERO;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages without an account object are dropped before either branch runs.
                if (!(msg.obj instanceof Account2)) {
                    return;
                }
                int messageWhat = msg.what;
                switch (messageWhat) {
                    case 2:
                        if ((long) msg.obj > lastSyncTime) {
                            setSyncState((Account2) msg.obj, true);
                            runSync((Account2) msg.obj);
                        }
                        break;
                    case 1:
                        // Drops other queued what=1 messages first, so several delayed read
                        // updates collapse into one thread-updates job.
                        removeMessages(messageWhat);
                        MessageSyncService.startAction((Account2) msg.obj, "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION", null);
                        break;
                }
            }
        };
    }

    /**
     * Builds an intent with the action and the account, copies the server's max message event id
     * when data is given, and enqueues it on this service. syncMessages reads that extra and then
     * skips asking the note store for the sync state.
     */
    public static void startAction(Account2 account, String action, SyncExtras data) {
        logger.debug("Starting MessageSyncService action: " + action, null);
        Intent intent = new Intent();
        intent.setAction(action);
        AccountUtils.accountManager().putAccountInfo(intent, account);
        if (data != null) {
            intent.putExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", data.getUserMaxMessageEventId());
        }
        enqueueJob(intent);
        // Runs on every call, after the job has been queued.
        ProfileDbMaintenance.INSTANCE.fetchUsersInfo();
    }

    /**
     * Sends one thread's pending local value to the server and returns the value to store as the
     * server's; exceptions from the store are handled per row by updateThreadStatus.
     */
    protected interface EventRangeProcessor {
        public long processRange(long threadId, long maxLocalMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException;

    }

    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean attachmentsAdded;
    }

    /**
     * Attachment with a share privilege; -1 means no privilege, and insertOutboundMessage stores
     * the column only for other values, which processAttachments later uses to share the note or
     * notebook before sending.
     */
    public static class PermissionException extends MessageAttachment {
        public int privilege = -1;
    }

    /**
     * Collects what a send pass touched: messageIds receives outbound thread ids, threadIds server
     * thread ids, and dirty marks that a sent message added attachments. schedulePolling reads
     * both sets to choose short or long polling delays.
     */
    private static class SyncChanges {
        public final Set<Long> messageIds;
        public final Set<Long> threadIds;
        public boolean dirty;

        SyncChanges() {
            this.messageIds = new HashSet<>();
            this.threadIds = new HashSet<>();
            this.dirty = false;
        }

        /**
         * Pending means at least one outbound or server thread was handled in this pass.
         */
        public boolean hasPending() {
            return this.messageIds.size() > 0 || this.threadIds.size() > 0;
        }
    }

    /** Test builds: a positive syncTimeOut test pref holds the sync back that long (at most maxMs), to test sync time-outs. */
    private static void delayForTest(Long delayMs, long maxMs) {
        // Null or non-positive settings return at once; otherwise the sleep is capped at maxMs.
        if (delayMs == null || delayMs <= 0) {
            return;
        }
        try {
            Thread.sleep(Math.min(delayMs, maxMs));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Full sync pass for one account: opens the message store and note store connections, sends
     * blocked-user updates and queued outbound messages, pulls every sync chunk after the stored
     * max event id, then pushes read and delete markers. Changes found along the way go into a
     * MESSAGE_SYNC_DONE broadcast sent from the finally block, so listeners hear of the pass even
     * when it fails. Errors are logged rather than thrown, and the only return is true.
     */
    private boolean syncMessages(Account2 a, Intent intent) {
        delayForTest(AppPrefs.TestPrefs.syncTimeOut.getValue(), 10000L);
        logger.debug("sync starting account: " + a, null);

        // Result broadcast; extras are added as later steps find attachments, identities or
        // changed ids.
        Intent result = new Intent("com.obnevio.action.MESSAGE_SYNC_DONE");

        boolean changed = false;
        long sendAttempts;

        SyncChanges syncChanges = new SyncChanges();

        // Sentinel meaning no failed send asked for a retry; sendOutboundMessages lowers it to the
        // shortest retry delay.
        lastEventId = Long.MAX_VALUE;

        // Only the SEND_MESSAGE action counts as manual; it decides whether processSendAttempts
        // runs in the finally block.
        boolean isManuallyTriggered = "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION"
                .equals(intent.getAction());

        SyncConnection syncConnection = null;
        SyncConnection messageFeedConnection = null;

        try {
            EvernoteSession session = EvernoteService.getSession(getApplicationContext(), a.getAccountInfo());

            SyncConnection messageStoreSyncConnection = session.getMessageStoreSyncConnection();
            // Kept in its own variable so the finally block can close it even when a later step
            // throws.
            messageFeedConnection = messageStoreSyncConnection;
            if (messageStoreSyncConnection == null) {
                logger.error("Cannot get messageSyncConnection", null);
            } else {
                MessageStoreClient messageStore = (MessageStoreClient) messageStoreSyncConnection.getClient();
                // The note store connection is opened only after the message store one was
                // obtained; both are closed in finally.
                syncConnection = session.getSyncConnection();
                NoteStoreClient noteStore = (NoteStoreClient) syncConnection.getClient();
                if (messageStore == null || noteStore == null) {
                    logger.error("Cannot get message store client", null);
                } else {
                    // --- get blocked users
                    changed |= syncBlockedUsers(a, session, messageStore) > 0;

                    // Sends queued outbound messages before any chunk is fetched; sent messages
                    // are stored locally through processMessage, and failed ones lower
                    // lastEventId.
                    processUnfailedMessages(a, session, messageStore, syncChanges);

                    if (syncChanges.dirty) {
                        result.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", true);
                    }

                    changed |= syncChanges.hasPending();

                    // A failed send lowered lastEventId to a retry delay in seconds, so a retry
                    // job is scheduled that many seconds out. Example: a message failing on its
                    // second try has sendAttempts 1, giving 30 seconds.
                    if (lastEventId != Long.MAX_VALUE) {
                        scheduleSyncJob(a, lastEventId);
                    }

                    // --- retrieve message store update
                    ArrayList<Pair<Long, Long>> attachments = new ArrayList<>();
                    boolean hasUpdate = false;
                    // Local high-water mark; chunks are requested for events after it.
                    long after = UsnStore.getMsgMaxEventId(a);
                    // -1 means unknown, in which case the note store's sync state supplies the
                    // user's max message event id.
                    long maxNSync = -1;
                    if (intent.hasExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA")) {
                        maxNSync = intent.getLongExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", -1);
                    }

                    boolean moreToSync = true;

                    if (maxNSync == -1) {
                        maxNSync = noteStore.getSyncState(session.getAuthenticationToken())
                                .getUserMaxMessageEventId();
                    }

                    // Any message event on the server marks the account as using work chats; this
                    // step only sets the flag.
                    if (maxNSync > 0 && !a.getAccountInfo().hasWorkChats()) {
                        a.getAccountInfo().setHasWorkChats(true, true);
                    }

                    // Chunks are fetched only when the server is ahead. Example: stored 100,
                    // server 250; a chunk ending at 180 of 250 repeats the loop with after=180,
                    // and one ending at 250 stops it.
                    if (maxNSync > after) {
                        MessageSyncRequest req = new MessageSyncRequest();
                        do {
                            req.setAfterEventId(after);
                            MessageSyncChunk chunk = messageStore.getMessageSyncChunk(session.getAuthenticationToken(), req);
                            SyncResult2 ret = applySyncChunk(a, chunk, attachments);
                            changed |= ret.changed;
                            // Each pass adds its chunk's values, so after the loop they cover
                            // every chunk.
                            hasUpdate |= ret.hadNewMessages;
                            // The attachment and identity flags are OR-ed with what earlier chunks
                            // or the send pass already set, so once true they stay true.
                            result.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", ret.attachmentsAdded || result.getBooleanExtra("EXTRA_HAS_NEW_ATTACHMENTS", false));
                            result.putExtra("EXTRA_HAS_NEW_IDENTITIES", ret.hasNewIdentities || result.getBooleanExtra("EXTRA_HAS_NEW_IDENTITIES", false));

                            // A chunk without a user max event id, or with a non-positive chunk
                            // max, ends the loop.
                            moreToSync = false;
                            if (chunk.isSetUserMaxEventId() && chunk.getChunkMaxEventId() > 0) {
                                moreToSync = chunk.getChunkMaxEventId() < chunk.getUserMaxEventId();
                                after = chunk.getChunkMaxEventId();
                            }
                        } while (moreToSync);
                    }

                    // ----- send read and delete status

                    changed |= sendReadStatus(a, session, messageStore);
                    changed |= sendDeleteStatus(a, session, messageStore);

                    // populate intent with changes
                    if (changed) {
                        // Only messages stored from the fetched chunks are listed; the send pass
                        // does not add to attachments.
                        putSyncIds(result, a, attachments);
                    }

                    // With the web socket enabled, updates arrive through it and no polling job is
                    // scheduled here; otherwise polling restarts after new messages or moves to
                    // the next delay.
                    if (!a.getStatsTracker().webSocketDisabled.getValue()) {
                        // Start the web socket service for this account
                        EvernoteWebSocketService.startForAccount(this, a);
                    } else {
                        schedulePolling(a, intent, syncChanges, hasUpdate);
                    }

                    // Runs only when the pass reached this point without an exception.
                    MiscUpgrade.upgradeAfterMessageSyncSuccessful();
                }
            }
        } catch (EDAMUserException e2) {
            logger.error("", e2);
        } catch (EDAMSystemException e2) {
            logger.error("", e2);
        } catch (TException e2) {
            logger.error("", e2);
        } catch (EDAMNotFoundException e2) {
            logger.error("", e2);
        } catch (Exception e2) {
            logger.error("Unexpected error syncing messages", e2);
        } finally {

            // Both connections are closed however the pass ended; close errors are ignored.
            if (messageFeedConnection != null) {
                try {
                    messageFeedConnection.close();
                } catch (Exception e2) {
                    // failures while closing are ignored
                }
            }
            if (syncConnection != null) {
                try {
                    syncConnection.close();
                } catch (Exception e2) {
                    // failures while closing are ignored
                }
            }

            // The done broadcast goes out on every path, carrying the account and the finish time
            // in milliseconds.
            AccountUtils.accountManager().putAccountExtra(result, a);
            result.putExtra("time_finished", System.currentTimeMillis());
            BroadcastKt.sendAppBroadcast(this, result);

            // After a manual send where no failure scheduled a retry, qualifying rows are bumped
            // by one attempt and a sync job is scheduled after the delay for the lowest attempt
            // count, if any row qualified.
            if (isManuallyTriggered && lastEventId == Long.MAX_VALUE) {
                sendAttempts = processSendAttempts(a);
                if (sendAttempts > 0) {
                    scheduleSyncJob(a, sendAttempts);
                }
            }
        }
        return true;
    }

    /**
     * Marks an outbound message as failed
     *
     * @param account   the related account
     * @param messageId the local id of the outbound message
     * @param attempts  the number of send attempts so far
     * @param failType  the reason for the failure
     */
    public static void markOutboundFailed(@NonNull final Account2 account, final long messageId, final int attempts, @NonNull final RecipientType failType) {
        // Passes markSent false, so sent_at keeps the value it had when queued.
        updateOutboundSendState(account, messageId, attempts, failType, false);
    }

    /**
     * Updates the send state of an outbound message
     *
     * @param account     the related account
     * @param messageId   the local id of the outbound message
     * @param markSent    whether to record the current time as the sent time
     * @param attempts    the number of send attempts so far
     * @param failType    the reason for the failure
     */
    public static void updateOutboundSendState(@NonNull final Account2 account, final long messageId,
                                               final int attempts, @NonNull final RecipientType failType,
                                               final boolean markSent) {
        // sent_at is written only when markSent is true; the attempt count, attempt time and fail
        // type are written every time.
        final ContentValues values = new ContentValues();
        if (markSent) {
            values.put("sent_at", System.currentTimeMillis());
        }
        values.put("send_attempt_count", attempts);
        values.put("last_send_attempt", System.currentTimeMillis());
        values.put("fail_type", failType.getValue());
        // Addresses one outbound message row by id, so one updated row is expected; other counts
        // are only logged.
        int count = account.getTimeProvider().update(Uri.withAppendedPath(ProviderContract.AttachmentsTable.CONTENT_URI, Long.toString(messageId)), values, null, null);
        if (count != 1) {
            logger.error("updateOutboundMessageFailedState updated unexpected number of rows: " + count, null);
        }
    }

    /**
     * Moves every outbound message of an outbound thread onto a server thread: the destination
     * column gets threadId and the outbound link is cleared, so the messages fall into
     * sendOutboundMessages' pass for rows without an outbound thread.
     */
    private void reassignOutboundThread(@NonNull Account2 account, long outboundThreadId, long threadId) {
        ContentValues values = new ContentValues();
        values.put("destination_message_thread_id", threadId);
        values.putNull("outbound_message_thread_id");
        String[] args = { outboundThreadId + "" };
        account.getTimeProvider().update(ProviderContract.AttachmentsTable.CONTENT_URI, values, "outbound_message_thread_id=?", args);
    }

    /**
     * @param account           the related account
     * @param threadId          thread id
     * @param readMessageId     the message id
     * @param type              2 notifies the handler right away, 3 after 20 seconds
     */
    public static void updateReadStatus(@NonNull final Account2 account, final long threadId, final long readMessageId, final int type) {
        // Set when the local read marker moved forward, which triggers the state broadcast below.
        boolean queued;
        try {
            ContentValues values = new ContentValues();
            String[] args = { Long.toString(threadId), Long.toString(readMessageId), Long.toString(readMessageId)};
            values.put("local_last_read_message_id", readMessageId);
            // The marker only moves forward and stays within the thread: last read must be null or
            // below readMessageId, and readMessageId must not exceed max_message_id. Example: last
            // read 8, max 12: id 10 updates, while ids 6 and 14 match no row.
            final int count = account.getTimeProvider().update(ProviderContract.ThreadsTable.CONTENT_URI, values,
                    "(message_thread_id=?) AND ((last_read_message_id IS NULL) OR (last_read_message_id<?)) AND (?<=max_message_id)", args);
            if (count > 0) {
                if (type == 0) {
                    throw new NullPointerException();
                }
                switch (type) {
                    case 2:
                        // Type 2 sends thread updates at once; type 3 waits 20 seconds, and the
                        // handler's removeMessages folds several pending waits into one job. Other
                        // types only update the row.
                        handler.sendMessage(handler.obtainMessage(1, account));
                        break;
                    case 3:
                        handler.sendMessageDelayed(handler.obtainMessage(1, account), 20000L);
                        break;
                }
                if (count > 1) {
                    logger.error("updateReadStatus updated more than one row ... " + count
                            + " for (message_thread_id=?) AND ((last_read_message_id IS NULL) OR (last_read_message_id<?)) AND (?<=max_message_id) "
                            + readMessageId, null);
                }
                queued = true;
            } else {
                queued = false;
            }
        } catch (Exception ex) {
            logger.error("Error queuing message for updateReadStatus", ex);
            queued = false;
        }
        // Tells listeners the thread's read state changed locally, before the server has been
        // told.
        if (queued) {
            // broadcast update
            Intent updateIntent = new Intent("com.obnevio.action.THREAD_STATE_UPDATED");
            updateIntent.putExtra("EXTRA_THREAD_ID", threadId);
            AccountUtils.accountManager().putAccountExtra(updateIntent, account);
            BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), updateIntent);
        }
    }

    /**
     * Records on an existing server thread which outbound thread it came from, so
     * findThreadForOutboundThread maps later messages for that outbound thread to it.
     */
    private void setOriginalOutboundThread(@NonNull Account2 account, final long threadId, final long originalOutboundThreadId) {
        ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        String[] args = { threadId + "" };
        int count = account.getTimeProvider().update(ProviderContract.ThreadsTable.CONTENT_URI, values, "message_thread_id=?", args);
        if (count != 1) {
            logger.error("Wrong update count when updating message thread " + threadId
                    + " to use original " + originalOutboundThreadId, null);
        }
    }

    /**
     * Returns the id of the thread created from the given outbound thread, or -1 if there is none.
     */
    private static long findThreadForOutboundThread(@NonNull Account2 account, final long outboundThreadId) {
        // -1 stands for no outbound thread and is answered without a query.
        if (outboundThreadId == -1L) {
            return -1L;
        }
        long result = -1L;
        synchronized (lock) {
            String[] args = { ""+outboundThreadId };
            Cursor c = null;
            try {
                c = account.getNotesProvider().query(ProviderContract.ThreadsTable.CONTENT_URI,
                        new String[] { "message_thread_id" },
                        "original_outbound_thread_id=?",
                        args, null);
                if (c == null) {
                    logger.error("Can't get cursor for checkForThreadForOutboundThread", null);
                } else {
                    // Takes the first match; the query sets no ordering.
                    if (c.moveToNext()) {
                        result = c.getLong(0);
                    }
                }
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends one message, either to an existing thread by id or by creating a thread with the
     * request's recipients, as a group thread when there are two or more. For a created thread the
     * server returns only ids, so the rest of the returned message is filled in locally with this
     * account as sender and the current time. Notebook attachments are prepared for sharing before
     * either call.
     */
    private Message2 sendMessageToThread(@NonNull Account2 account, EvernoteSession session, MessageStoreClient client, Message2 message, MessageThreadRequest destination) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        if (session == null ||
                client == null ||
                !(destination.isSetMessageThreadId() || destination.isSetRecipients())) {
            throw new IllegalArgumentException("invalid parameters : session = " + session + ", client = " + client + ", destination = " + destination);
        }
        // Passes when no recipients are set or at least one is; a set but empty recipient list
        // falls through to the exception at the end.
        if (!destination.isSetRecipients() || destination.getRecipients().size() >= 1) {
            if (message.isSetAttachments()) {
                for (MessageAttachment attachment : message.getAttachments()) {
                    if (attachment.getType() == AttachmentType.NOTEBOOK) {
                        account.getNoteStoreProvider().prepareNotebookForSharing(attachment.getGuid());
                    }
                }
            }
            // A thread id wins over recipients when both are set.
            if (destination.isSetMessageThreadId()) {
                message.setMessageThreadId(destination.getMessageThreadId());
                return client.sendMessage(session.getAuthenticationToken(), message);
            } else {
                ThreadCreateRequest request = new ThreadCreateRequest();
                request.setMessage(message);
                request.setParticipants(destination.getRecipients());
                request.setGroupThread(destination.getRecipients().size() > 1);
                ThreadCreateResult result = client.createMessageThread(session.getAuthenticationToken(), request);
                message.setMessageThreadId(result.getMessageThreadId());
                message.setId(result.getMessageId());
                message.setReshareMessage(false);
                message.setSenderId(account.getUserId());
                message.setSentAt(System.currentTimeMillis());
                return message;
            }
        }
        throw new IllegalArgumentException("invalid parameters : session = " + session + ", client = " + client + ", destination = " + destination);
    }

    /**
     * True when a local thread row with this id exists; a row linked to a different outbound
     * thread still counts and is only logged.
     */
    private boolean doesThreadExist(@NonNull Account2 account, final long threadId, final long outboundThreadId) {
        Cursor c = null;
        try {
            c = account.getNotesProvider().query(Uri.withAppendedPath(ProviderContract.ThreadsTable.CONTENT_URI, "" + threadId),
                    new String[]{"original_outbound_thread_id"},
                    null, null, null);
            if (c == null) {
                logger.error("Can't get cursor for doesThreadExist", null);
                return false;
            } else {
                if (c.moveToNext()) {
                    if (!c.isNull(0) && (c.getLong(0) != outboundThreadId)) {
                        logger.error("doesThreadExist found thread " + threadId + " but with the an existing  outbound thread id " + c.getLong(0) + " and we have " + outboundThreadId, null);
                    }
                    return true;
                }
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * Looks up this service's job id in the shared id map and hands the intent to the job queue;
     * an unmapped service throws, while failures while enqueueing are only logged at error level.
     */
    public static void enqueueJob(final Intent intent) {
        final Integer jobId = ServiceIdMap.getServiceIds().get(MessageSyncService.class);
        if (jobId != null) {
            int intValue = jobId;
            try {
                JobIntentService.enqueueWork(Evernote.getAppContext(), MessageSyncService.class, intValue, intent);
            } catch (Exception e) {
                if (Timber.isLoggable(6, null)) {
                    Timber.log(6, null, e, "Couldn't enqueue job " + intValue);
                }
            }
        } else {
            throw new IllegalArgumentException("Add " + MessageSyncService.class + " to jobIds");
        }
    }

    /**
     * Copies the stored attachments of an outbound message onto the message being sent, and for
     * each one with a pending privilege first shares the note or notebook with the thread or
     * recipients. The privilege column is cleared after a share or a permission-denied failure so
     * the share is not repeated on a retry; transport, system and other errors are rethrown so the
     * whole send fails and is retried. A note attachment that cannot be uploaded is dropped and
     * the message still goes out.
     */
    private void processAttachments(@NonNull Account2 account, Message2 sentMessage, long sentMessageId, MessageThreadRequest request) throws Exception {
        Cursor cursor = null;
        try {
            // Attachment rows live under the outbound message's id.
            Uri uri = ProviderContract.AttachmentsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(sentMessageId)).appendPath("attachments").build();
            // Column indexes follow this projection: 0 guid, 1 shard, 2 type, 3 title, 4 snippet,
            // 5 privilege, 6 row id, 7 user id.
            String[] projection = new String[]{"guid", "shard_id", "type", "title", "snippet", "privilege", "id", "user_id"};
            cursor = account.getNotesProvider().query(uri, projection, null, null, null);
            if (cursor == null) {
                logger.error("Cannot get attachments cursor");
            } else {
                while (cursor.moveToNext()) {
                    // Set when the attachment has to be stripped from the outgoing message
                    boolean removeAttachment = false;
                    MessageAttachment attachment = new MessageAttachment();
                    attachment.setGuid(cursor.getString(0));
                    attachment.setShardId(cursor.getString(1));
                    attachment.setType(AttachmentType.findByValue(cursor.getInt(2)));
                    attachment.setUserId(cursor.getInt(7));
                    if (!cursor.isNull(3)) {
                        attachment.setTitle(cursor.getString(3));
                    }
                    if (!cursor.isNull(4)) {
                        attachment.setSnippet(cursor.getString(4));
                    }
                    // A non-null privilege means the attachment still has to be shared before
                    // sending.
                    if (!cursor.isNull(5)) {
                        // Whether the pending share privilege is cleared from the db afterwards
                        boolean clearPrivilege = false;
                        boolean sharedWithThread;
                        try {
                            Set<Contact2> recipients;
                            // Without explicit recipients the destination thread's participants
                            // other than this user are shared with; loadParticipants returns null
                            // when the thread has none.
                            if (request.getRecipients() == null || request.getRecipients().isEmpty()) {
                                recipients = loadParticipants(account, request.getMessageThreadId());
                            } else {
                                recipients = new HashSet<>(request.getRecipients());
                            }
                            // With no one to share with the privilege is cleared anyway, so the
                            // attachment is sent unshared and the share is not retried.
                            if (recipients == null) {
                                logger.error("Couldn't share attachment, recipients were null");
                                clearPrivilege = true;
                            } else if (attachment.getType() == AttachmentType.NOTE) {
                                // A first failure retries once with the guid the note may have
                                // received after upload.
                                boolean processed = processNoteAttachment(account, attachment);
                                if (!processed) {
                                    String updatedGuid = EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0);
                                    if (updatedGuid != null && !updatedGuid.equals(attachment.getGuid())) {
                                        attachment.setGuid(updatedGuid);
                                    }
                                    processed = processNoteAttachment(account, attachment);
                                }
                                if (!processed) {
                                    logger.warn("Removing attachment because of error");
                                    CrashReporter.reportException(new Exception("Had to strip attachment"));
                                    removeAttachment = true;
                                } else {
                                    // Shares to the thread when the request has its id, otherwise
                                    // to the recipient contacts, with the stored privilege value
                                    // mapped to SharePrivilege.
                                    SingleNoteShareClient noteShare = account.getSessionHelper();
                                    List<NoteShareResult> shares;
                                    if (request.isSetMessageThreadId()) {
                                        logger.info("Sharing note to thread id: " + request.getMessageThreadId());
                                        shares = noteShare.shareNoteInThread(attachment.getGuid(), recipients, SharePrivilege.findByValue(cursor.getInt(5)), request.getMessageThreadId());
                                    } else {
                                        logger.info("Sharing note to recipients");
                                        shares = noteShare.shareNote(attachment.getGuid(), recipients, SharePrivilege.findByValue(cursor.getInt(5)));
                                    }
                                    Logger2 logger = MessageSyncService.logger;
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("Successfully shared note: ");
                                    sharedWithThread = shares != null && !shares.isEmpty();
                                    stringBuilder.append(sharedWithThread);
                                    logger.info(stringBuilder.toString());
                                    try {
                                        // Failures saving the share results are ignored; the share
                                        // itself already returned.
                                        account.getUiHelper().saveNoteShares(attachment.getGuid(), shares);
                                    } catch (Throwable th) {
                                    }
                                }
                                clearPrivilege = true;
                            } else if (attachment.getType() == AttachmentType.NOTEBOOK) {
                                // A non-empty linked notebook guid is used for the sharing
                                // session; otherwise the attachment's own guid is.
                                String clientNotebook = account.getNoteStoreProvider().getLinkedNotebookGuid(attachment.getGuid());
                                boolean existsClientNotebook;
                                NotebookSharingSession sharingSession;
                                if (!TextUtils.isEmpty(clientNotebook)) {
                                    existsClientNotebook = true;
                                } else {
                                    existsClientNotebook = false;
                                }
                                Context context = getApplicationContext();
                                if (!existsClientNotebook) {
                                    clientNotebook = attachment.getGuid();
                                }
                                sharingSession = new NotebookSharingSession(context, account, clientNotebook, existsClientNotebook);
                                NotebookShare share = new NotebookShare();
                                share.setNotebookGuid(attachment.getGuid());
                                share.setPrivilege(NotebookPermissionType.findByValue(cursor.getInt(5)));
                                if (request.isSetMessageThreadId()) {
                                    logger.info("Sharing notebook to thread id: " + request.getMessageThreadId());
                                    share.setRecipientThreadId(request.getMessageThreadId());
                                } else {
                                    logger.info("Sharing notebook to recipients");
                                    share.setRecipientContacts(new ArrayList<>(recipients));
                                }
                                // The follow-up sync runs only if requestNotebookUpdate returned normally.
                                // The session is closed on both the success and the failure path.
                                try {
                                    sharingSession.requestNotebookUpdate(share);
                                    SyncService.runSync(this, new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL), "auto sync after share invite," + getClass().getName());
                                } catch (Throwable th2) {
                                    sharingSession.cancelSync();
                                    throw th2;
                                }
                                sharingSession.cancelSync();
                                clearPrivilege = true;
                            }
                        } catch (EDAMUserException eUser) {
                            logger.error("Error setting share permissions on attachment code=" + eUser.getErrorCode() + " param=" + eUser.getParameter() + ".  Will not try again.", eUser);
                            // Only PERMISSION_DENIED clears the privilege; with other user errors
                            // the privilege stays and the attachment is still added to the
                            // message.
                            clearPrivilege = eUser.getErrorCode() == ErrorCode.PERMISSION_DENIED;
                        } catch (TException thriftError) {
                            logger.error("Error setting share permissions on attachment, will try again", thriftError);
                            // Rethrowing fails the send, so sendOutboundMessages counts an attempt
                            // and the share is tried again on a later pass.
                            throw thriftError;
                        } catch (EDAMSystemException e) {
                            logger.error("Error setting share permissions on attachment EDAMSystemException ErrorCode: " + e.getErrorCode() + "  message: " + e.getMessage(), e);
                            throw e;
                        } catch (Exception e) {
                            logger.error("Error setting share permissions on attachment, will try again", e);
                            throw e;
                        }
                        if (clearPrivilege) {
                            try {
                                Uri attachmentUri = ProviderContract.AttachmentsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(sentMessageId)).appendPath("attachments").build();
                                ContentValues valuesNull = new ContentValues();
                                valuesNull.putNull("privilege");
                                // Clears only this attachment row, matched by its own id, under
                                // the outbound message's attachments URI.
                                account.getTimeProvider().update(attachmentUri, valuesNull, "id=?", new String[]{Long.toString(cursor.getLong(6))});
                            } catch (Exception e) {
                                logger.error("Error wiping the value from the db", e);
                            }
                        }
                    }
                    if (!removeAttachment) {
                        sentMessage.addToAttachments(attachment);
                    }
                }
            }
            // The cursor is closed on both the normal and the exception path; the catch rethrows
            // whatever was raised.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e3) {
                }
            }
        } catch (Throwable th3) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e4) {
                }
            }
            throw th3;
        }
    }

    /**
     * Reads the participants stored for an outbound thread and adds each one as a recipient
     * contact on the request; sendOutboundMessages passes the outbound thread id as messageId. A
     * null cursor is logged and leaves the request without recipients.
     */
    private void loadRecipients(@NonNull Account2 account, MessageThreadRequest request, long messageId) {
        Cursor participantsCursor = null;
        try {
            participantsCursor = account.getNotesProvider().query(ProviderContract.ParticipantsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(messageId)).appendPath("participants").build(), new String[]{"name", "contact_id", "contact_type", "photo_url"}, null, null, null);
            if (participantsCursor == null) {
                logger.error("Cannot get outbound message destination cursor", null);
                if (participantsCursor != null) {
                    try {
                        participantsCursor.close();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
            while (participantsCursor.moveToNext()) {
                Contact2 contact = new Contact2();
                if (!participantsCursor.isNull(0)) {
                    contact.setName(participantsCursor.getString(0));
                }
                // contact_id and contact_type are read unconditionally, name and photo URL only
                // when present.
                contact.setId(participantsCursor.getString(1));
                contact.setType(ContactType.findByValue(participantsCursor.getInt(2)));
                if (!participantsCursor.isNull(3)) {
                    contact.setPhotoUrl(participantsCursor.getString(3));
                }
                request.addToRecipients(contact);
            }
            if (participantsCursor != null) {
                try {
                    participantsCursor.close();
                } catch (Exception e2) {
                }
            }
        } catch (Throwable th) {
            if (participantsCursor != null) {
                try {
                    participantsCursor.close();
                } catch (Exception e3) {
                }
            }
            throw th;
        }
    }

    /**
     * Splits the (thread id, message id) pairs into two parallel arrays, so index i of
     * EXTRA_THREAD_IDS and EXTRA_MESSAGE_IDS describes the same message.
     */
    private void putSyncIds(Intent intent, @NonNull Account2 account, ArrayList<Pair<Long, Long>> changedIds) {
        long[] outThreadIds = new long[changedIds.size()];
        long[] outMessageIds = new long[changedIds.size()];
        for (int i = 0; i < changedIds.size(); i++) {
            outThreadIds[i] = changedIds.get(i).first.longValue();
            outMessageIds[i] = changedIds.get(i).second.longValue();
        }
        AccountUtils.accountManager().putAccountInIntent(intent, account);
        intent.putExtra("EXTRA_THREAD_IDS", outThreadIds);
        intent.putExtra("EXTRA_MESSAGE_IDS", outMessageIds);
    }

    /**
     * Schedules the first poll 15 seconds out, with a window from 7.5 to 15 s: with no intent and
     * no changes, schedulePolling picks the short table and resetPolling starts at iteration 0.
     */
    protected static void runSync(@NonNull Account2 account) {
        schedulePolling(account, null, new SyncChanges(), true);
    }

	/**
	 * Finds the participants of a thread. A thread may hold a conversation of the user with themselves,
	 * so the current user is left out of the result. Returns null when the thread has no participants.
	 */
	private Set<Contact2> loadParticipants(@NonNull Account2 account, long threadId) {
		Cursor participantsCursor = null;
		try {
			Uri participantsUri = ProviderContract.MessageThreadsTable.CONTENT_URI.buildUpon().appendPath(""+threadId).appendPath("participants").build();
			participantsCursor = account.getNotesProvider().query(participantsUri, null, null, null, null);
			// A missing cursor or no rows returns null; a thread whose only participant is this
			// user returns an empty set instead.
			if(participantsCursor != null && participantsCursor.moveToFirst()) {
				// Column indexes are looked up by name because the query requests all columns.
				int columnIdentityId = participantsCursor.getColumnIndex("identity_id");
				int columnContactId = participantsCursor.getColumnIndex("contact_id");
				int columnName = participantsCursor.getColumnIndex("name");
				int columnType = participantsCursor.getColumnIndex("contact_type");
				int columnPhotoUrl = participantsCursor.getColumnIndex("photo_url");
				int columnUserId = participantsCursor.getColumnIndex("user_id");
				int columnDeactivated = participantsCursor.getColumnIndex("deactivated");
				int columnSameBusiness = participantsCursor.getColumnIndex("same_business");

				Set<Contact2> resultSet = new HashSet<>();
				do {
					String contactId = participantsCursor.getString(columnContactId);
					ContactType contactType = ContactType.findByValue((int)participantsCursor.getLong(columnType));
					final int userId = (int)participantsCursor.getLong(columnUserId);
					// Leaves this user out so shares go only to the other participants.
					if (userId != account.getUserId()) {
						Contact2 contact = new Contact2();
						contact.setId(contactId);
						contact.setType(contactType);
						contact.setName(participantsCursor.getString(columnName));
						contact.setPhotoUrl(participantsCursor.getString(columnPhotoUrl));
						resultSet.add(contact);
					}
				} while(participantsCursor.moveToNext());
				return resultSet;
			}
		} finally {
			if(participantsCursor != null) {
				participantsCursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns the retry delay for the pending entry with the fewest send attempts,
	 * or -1 if there is none or the query fails.
	 */
	private long processSendAttempts(Account2 account) {
		Cursor cursor = null;
		long retryDelay = -1L;
		try {
			// Rows are outbound messages still queued with fail_type 0 and fewer attempts than
			// there are retry delays, lowest count first.
			cursor = account.getNotesProvider().query(
					ProviderContract.AttachmentsTable.CONTENT_URI,
					new String[]{
							"send_attempt_count",
							"id"
					},
					"send_attempt_count<? AND fail_type=0",
					new String[]{
							Integer.toString(retryDelays.length)
					},
					"send_attempt_count ASC");
			if(cursor != null && cursor.moveToFirst()) {
				// The first row has the lowest count, so its delay is the shortest. Example:
				// counts 1 and 3 give retryDelays[1], 30 seconds, and the rows move to 2 and 4
				// attempts.
				retryDelay = retryDelays[cursor.getInt(0)];
				do {
					// Every qualifying row gets one more attempt recorded with the NONE fail type,
					// without anything being sent.
					markOutboundFailed(account, cursor.getInt(1), cursor.getInt(0)+1, RecipientType.NONE);
				} while(cursor.moveToNext());
			}
		} catch(Exception e) {
			logger.error("Couldn't query for send attempts", e);
			// Any query or update failure returns -1, so the caller schedules nothing.
			retryDelay = -1L;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		return retryDelay;
	}

	/**
	 * Sets fail_type on the outbound thread row addressed by id under the participants URI;
	 * processUnfailedMessages only sends for rows whose fail_type equals ContactsSource.NONE's
	 * value, so a thread marked with another value is skipped.
	 */
	private void markOutboundThreadAsFailed(@NonNull Account2 account, long threadId, ContactsSource failType) {
		ContentValues cv = new ContentValues();
		cv.put("fail_type", failType.getValue());
		Uri uri = ProviderContract.ParticipantsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(threadId)).build();
		int c = account.getTimeProvider().update(uri,
				cv,
				null,
				null);
		if(c != 1) {
			logger.error("markOutboundThreadAsFailed didn't go as expected.  RowsUpdated is " + c, null);
		}
	}

	/**
	 * Makes sure a note attachment refers to a note on the server: a sync state of -1 swaps in the
	 * updated guid first, and a state of 0 uploads the note and then swaps in its new guid. Thrift
	 * errors propagate so the send is retried; other upload errors are reported and return false
	 * so the caller can drop the attachment.
	 */
	private boolean processNoteAttachment(@NonNull Account2 account, MessageAttachment attachment) throws ThriftException {
		logger.info("processNoteAttachment guid=" + attachment.getGuid(), null);
		if(account.getNoteHelper().getNoteSyncState(attachment.getGuid()) == -1) {
			attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
		}
		if(account.getNoteHelper().getNoteSyncState(attachment.getGuid()) == 0) {
			try {
				NoteSync.getInstance().updateServerNote(account, attachment.getGuid(), null, null, false);
			} catch (Exception exception) {
				logger.error("couldn't share attachment, failed to upload new note", exception);
				if (exception instanceof ThriftException) {
					throw (ThriftException) exception;
				}
				CrashReporter.reportException(new Exception(exception));
				return false;
			}
			// if that worked, update the guid on the attachment
			attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
		}
		return true;
	}

	/**
	 * Writes one sync chunk into the local tables in a fixed order: threads and their participant
	 * lists, identities, messages, thread change events, then deletions up to each thread's max
	 * deleted id. messageIds collects (thread id, message id) for every message stored as new or
	 * rewritten, and the stored max event id advances only when the chunk's max is higher, so a
	 * replayed chunk does not move it back. The result's changed flag is the OR of all steps.
	 */
	private SyncResult2 applySyncChunk(@NonNull Account2 account, MessageSyncChunk chunk, ArrayList<Pair<Long, Long>> messageIds) throws Exception {
		SyncResult2 result = new SyncResult2();

		List<MessageThreadInfo> threads;
		if (chunk.isSetThreads()) {
			threads = chunk.getThreads();
		} else {
			threads = null;
		}
		// Thread work only happens when the chunk has at least one thread, which also starts
		// changed as true.
		result.changed |= threads != null && threads.size() != 0;
		if (result.changed) {
			for (MessageThreadInfo entry : threads) {
				MessageThread threadData;
				if (entry.isSetMessageThread()) {
					threadData = entry.getMessageThread();
				} else {
					threadData = null;
				}
				if (threadData != null) {
					long threadId = threadData.getId();
					// does this exist locally? or is it new?
					Cursor c = null;
					boolean isUpdate;
					try {
						Uri threadLookupUri = ProviderContract.MessageThreadsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(threadId)).build();
						// Decides between update and insert by whether a row with this thread id
						// already exists.
						c = account.getNotesProvider().query(threadLookupUri, null, null, null, null);
						if (c != null) {
							isUpdate = c.moveToNext();
						} else {
							logger.error("Cannot get message threads cursor", null);
							// a missing cursor stops thread processing and leaves the threads unmarked as changed
							result.changed = false;
							break;
						}
					} finally {
						if (c != null) {
							try {
								c.close();
							} catch (Exception t) {
							}
						}
					}

					// Only fields the server set are written, except group_thread, which is
					// written every time.
					ContentValues cv = new ContentValues();
					if (threadData.isSetSnippet()) {
						cv.put("snippet", threadData.getSnippet());
					}
					if (threadData.isSetThreadMaxMessageId()) {
						cv.put("max_message_id", threadData.getThreadMaxMessageId());
					}
					cv.put("group_thread", threadData.isGroupThread());
					if (threadData.isSetName()) {
						cv.put("name", threadData.getName());
					}
					if (entry.isSetLastReadMessageId()) {
						cv.put("last_read_message_id", entry.getLastReadMessageId());
					}
					if (entry.isSetMaxDeletedMessageId()) {
						cv.put("max_deleted_message_id", entry.getMaxDeletedMessageId());
					}
					if (entry.isSetEventId()) {
						cv.put("event_id", entry.getEventId());
					}
					// Updates match by thread id; an insert adds the id column that the update
					// leaves out.
					if (isUpdate) {
						int c1 = account.getTimeProvider().update(ProviderContract.MessageThreadsTable.CONTENT_URI,
								cv,
								"message_thread_id=?",
								new String[]{
										Long.toString(threadId)
								});
						if(c1 != 1) {
							logger.error("Update of message thread didn't go as expected.  RowsUpdated is " + c1, null);
						}
					} else {
						cv.put("message_thread_id", threadId);
						account.getTimeProvider().insert(ProviderContract.MessageThreadsTable.CONTENT_URI, cv);
					}

					// Now process participant Ids.
					List<Long> participantIds;
					if (threadData.isSetParticipantIds()) {
						participantIds = threadData.getParticipantIds();
					} else {
						participantIds = null;
					}
					// The participant list is replaced: rows not in the new list are deleted, then
					// missing ones inserted. An empty or unset list leaves participants untouched.
					if (participantIds != null && participantIds.size() != 0) {
						long messageThreadId = threadData.getId();
						// Builds one placeholder per participant. Example: ids 5, 7 and 9 give
						// message_thread_id=? AND participant_id NOT IN (?,?,?) with arguments
						// thread id, 5, 7, 9.
						StringBuilder deleteNotInStatement = new StringBuilder("message_thread_id=? AND participant_id NOT IN (?");
						for (int ii = 1; ii < participantIds.size(); ii++) {
							deleteNotInStatement.append(",?");
						}
						deleteNotInStatement.append(")");
						String[] delArgs = new String[participantIds.size() + 1];
						delArgs[0] = Long.toString(messageThreadId);
						for (int ii = 0; ii < participantIds.size(); ii++) {
							delArgs[ii + 1] = Long.toString(participantIds.get(ii));
						}
						SQLiteDatabase db = null;
						try {
							// The delete and inserts run inside a transaction on the account
							// database, committed only if setTransactionSuccessful is reached.
							db = account.getDatabase().getWritableDatabase();
							db.beginTransaction();
							account.getSyncStatus().delete(ProviderContract.ThreadParticipantsTable.CONTENT_URI, deleteNotInStatement.toString(), delArgs);

							Set<Long> identitiesInThread;
							try {
								identitiesInThread = new HashSet<>(QueryResult.of(ProviderQueries
										.forTable("message_thread_participants")
										.columns("participant_id")
										.whereEquals("message_thread_id", Long.toString(messageThreadId))
										.query(account.getDatabase().getReadableDatabase()))
										.toList(Converter.LONG));
							} catch (Exception t) {
								logger.error(t, null);
								// A failed read of the stored participants moves on to the next
								// thread; the finally block still ends the transaction without it
								// being marked successful.
								continue;
							}

							ContentValues threadIdentitiesValues = new ContentValues(2);
							for (Long participantId : participantIds) {
								// Inserts only participants not already stored, so an unchanged
								// list writes nothing.
								if (!identitiesInThread.contains(participantId)) {
									threadIdentitiesValues.clear();
									threadIdentitiesValues.put("message_thread_id", messageThreadId);
									threadIdentitiesValues.put("participant_id", participantId);
									account.getTimeProvider().insert(ProviderContract.ThreadParticipantsTable.CONTENT_URI, threadIdentitiesValues);
								}
							}
							db.setTransactionSuccessful();
						} catch (Exception t) {
							logger.error("Error adding identities to thread", t);
						} finally {
							if (db != null) {
								db.endTransaction();
							}
						}
					}
				} else {
					logger.error("No message thread on user thread", null);
				}
			}
		}


		List<Identity> identities;
		if (chunk.isSetIdentities()) {
			identities = chunk.getIdentities();
		} else {
			identities = null;
		}
		boolean saved = false;
		if (identities != null && identities.size() != 0) {
			for (Identity identity : identities) {
				// Each identity is inserted or updated; the flag is set once the whole list has
				// been walked.
				saveIdentity(account, identity);
			}
			saved = true;
		}
		result.changed |= saved;
		result.hasNewIdentities |= saved;

		List<Message2> messages;
		if (chunk.isSetMessages()) {
			messages = chunk.getMessages();
		} else {
			messages = null;
		}
		if (messages != null && messages.size() != 0) {
			for (Message2 message : messages) {
				// Only messages written as new or rewritten report hadNewMessages and get their
				// ids recorded for the broadcast.
				SyncResult2 progress = processMessage(account, message);
				result.hadNewMessages |= progress.hadNewMessages;
				result.attachmentsAdded |= progress.attachmentsAdded;
				if (progress.hadNewMessages) {
					messageIds.add(new Pair<>(message.getMessageThreadId(), message.getId()));
				}
			}
		} else {
			result.hadNewMessages = false;
			result.attachmentsAdded = false;
		}
		//
		// from here on, new messages and attachments, thread changes and deletions also count as changes
		//
		result.changed |= result.hadNewMessages || result.attachmentsAdded;

		List<MessageThreadChange> messageThreadChanges;
		if (chunk.isSetThreadChanges()) {
			messageThreadChanges = chunk.getThreadChanges();
		} else {
			messageThreadChanges = null;
		}
		saved = false;
		if (messageThreadChanges != null && !messageThreadChanges.isEmpty()) {
			for (MessageThreadChange messageThreadChange : messageThreadChanges) {
				boolean processed = false;
				ContentValues changeContentValues = new ContentValues();
				// A change row needs an id, a thread id and a change type; a missing one is
				// logged, reported and skipped while the rest of the list is still processed.
				if (messageThreadChange.isSetId()) {
					changeContentValues.put("id", messageThreadChange.getId());
					if (messageThreadChange.isSetMessageThreadId()) {
						changeContentValues.put("message_thread_id", messageThreadChange.getMessageThreadId());
						if (messageThreadChange.isSetChangeType()) {
							changeContentValues.put("change_type", messageThreadChange.getChangeType().getValue());
							if (messageThreadChange.isSetChangedByUserId()) {
								changeContentValues.put("changed_by_user_id", messageThreadChange.getChangedByUserId());
							}
							if (messageThreadChange.isSetChangedAt()) {
								changeContentValues.put("changed_at", messageThreadChange.getChangedAt());
							}
							if (messageThreadChange.isSetEventId()) {
								changeContentValues.put("event_id", messageThreadChange.getEventId());
							}
							if (messageThreadChange.isSetStringValue()) {
								changeContentValues.put("string_value", messageThreadChange.getStringValue());
							}
							if (messageThreadChange.isSetIdentityValue()) {
								// Any identity value marks identities as new, but only
								// PARTICIPANT_ADDED also saves the identity.
								changeContentValues.put("identity_id", messageThreadChange.getIdentityValue().getId());
								result.hasNewIdentities = true;
								if (messageThreadChange.getChangeType() == MessageThreadChangeType.PARTICIPANT_ADDED) {
									saveIdentity(account, messageThreadChange.getIdentityValue());
								}
							}
							account.getTimeProvider().insert(ProviderContract.MessageThreadChangesTable.CONTENT_URI, changeContentValues);
							processed = true;
						} else {
							String errMessage = "Received messageThreadChange with no CHANGE_TYPE ...";
							logger.error(errMessage, null);
							CrashReporter.reportException(new IllegalArgumentException(errMessage));
						}
					} else {
						String errMessage = "Received messageThreadChange with no MESSAGE_THREAD_ID ...";
						logger.error(errMessage, null);
						CrashReporter.reportException(new IllegalArgumentException(errMessage) );
					}
				} else {
					String errMessage = "Received messageThreadChange with no ID ...";
					logger.error(errMessage, null);
					CrashReporter.reportException(new IllegalArgumentException(errMessage));
				}
				saved |= processed;
			}
		}
		result.changed |= saved;


		// update deleted message Ids.
		List<MessageThreadInfo> userThreads;
		if (chunk.isSetThreads()) {
			userThreads = chunk.getThreads();
		} else {
			userThreads = null;
		}
		boolean deletedMessageIds = false;
		if (userThreads != null && userThreads.size() != 0) {
			for (MessageThreadInfo userThread : userThreads) {
				MessageThread threadData;
				if (userThread.isSetMessageThread()) {
					threadData = userThread.getMessageThread();
				} else {
					threadData = null;
				}
				if (threadData != null) {
					if (userThread.isSetMaxDeletedMessageId()) {
						long messageThreadId = threadData.getId();
						long deletedMessageId = userThread.getMaxDeletedMessageId();
						// Deletes this thread's messages with ids up to the max deleted id, and
						// its change rows whose id is in that range too. Example: max deleted 50
						// removes messages and change rows with ids of 50 or lower in that thread.
						Uri targetUri = ProviderContract.MessagesTable.CONTENT_URI;
						int numMessagesDeleted = account.getSyncStatus().delete(targetUri,
								"message_thread_id=? and message_id<= ?",
								new String[]{
										messageThreadId + "",
										deletedMessageId + ""});
						targetUri = ProviderContract.MessageThreadChangesTable.CONTENT_URI;
						numMessagesDeleted += account.getSyncStatus().delete(targetUri,
								"message_thread_id=? and id<= ?",
								new String[]{
										messageThreadId + "",
										deletedMessageId + ""});
						deletedMessageIds |= numMessagesDeleted > 0;
					}
				} else {
					logger.error("No message thread on user thread", null);
				}
			}
		}
		result.changed |= deletedMessageIds;

		// Identity data is refreshed once per chunk, after all identities and change rows are
		// saved.
		if(result.hasNewIdentities) {
			account.getMessagingManager().refreshIdentities();
		}

		// If there is a max event id value, let's store it.
		if(chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
			long msgMaxEventId = chunk.getChunkMaxEventId();
			long prevMaxMsgEventId = UsnStore.getMsgMaxEventId(account);
			// Only a higher value is stored, together with the last message sync time; a chunk at
			// or below the stored id leaves both unchanged.
			if (msgMaxEventId > prevMaxMsgEventId) {
				UsnStore.LOG.debug("Setting max message event id to " + msgMaxEventId, null);
				ContentValues values = new ContentValues();
				values.put("msg_max_event_id", msgMaxEventId);
				account.getTimeProvider().update(ProviderContract.SettingsTable.CONTENT_URI, values, null, null);
				account.getAccountInfo().setLastMessageSyncTime(System.currentTimeMillis());
			}
		}
		return result;
	}

	/**
	 * Flags for a chunk or a single message; callers OR them across chunks and messages.
	 */
	public static class SyncResult2 {
		boolean hasNewIdentities;
		boolean hadNewMessages;
		boolean changed;
		boolean attachmentsAdded;
	}

    /**
     * Deletes the rows addressed by threadId under the outbound messages URI, then the attachment
     * rows under the same path; the returned count covers only the first delete.
     */
    public static int deleteThread(@NonNull Account2 acct, long threadId) {
        Uri.Builder builder = ProviderContract.OutboundMessagesTable.CONTENT_URI.buildUpon();
        builder.appendPath(Long.toString(threadId));
        Uri thread_uri = builder.build();
        int count = acct.getSyncStatus().delete(thread_uri, null, null);
        Uri.Builder delete_uri = ProviderContract.OutboundMessagesTable.CONTENT_URI.buildUpon();
        delete_uri.appendPath(Long.toString(threadId)).appendPath("attachments");
        Uri messageDeleteUri = delete_uri.build();
        acct.getSyncStatus().delete(messageDeleteUri, null, null);
        return count;
    }

    /**
     * The messages of a failed outbound thread were moved to another thread to be sent again: the thread lists are
     * told that a send started (they reload). The caller starts SEND_MESSAGE_ACTION next.
     */
    public static void syncThread(@NonNull Account2 account, long outboundThreadId) {
        logger.debug("syncThread: resending the messages of outbound thread " + outboundThreadId, null);
        Intent sendStartIntent = new Intent("com.obnevio.action.MESSAGE_SEND_STARTED");
        sendStartIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", false);
        AccountUtils.accountManager().addAccountToIntent(sendStartIntent, account);
        BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), sendStartIntent);
    }

    /**
     * Deletes one outbound thread and then its participant rows; a count other than one is only
     * logged and the participant delete still runs.
     */
    public static void removeOutboundThread(@NonNull Account2 account, long thread_id) {
        Uri outboundThreadUri = Uri.withAppendedPath(ProviderContract.OutboundThreadsTable.CONTENT_URI, "" + thread_id);
        int count = account.getSyncStatus().delete(outboundThreadUri, null, null);
        if (count != 1) {
            logger.error("Removing outbound thread found not 1 thread for " + outboundThreadUri + " :" + count, null);
        }
        Uri participantDeleteUri = Uri.withAppendedPath(outboundThreadUri, "participants");
        account.getSyncStatus().delete(participantDeleteUri, null, null);
    }

    /**
     * Inserts or updates the identity row keyed by identity id, copying the contact fields the
     * server set plus the deactivated, same-business and blocked flags, and passes the blocked
     * state to the messaging manager. When the photo URL and its timestamp are set and the stored
     * timestamp is older, the cached avatar for that URL is invalidated first.
     */
    private void saveIdentity(@NonNull Account2 account, @NonNull Identity id) {
        Cursor cursor = null;
        ContentValues cv = new ContentValues();
        // Identities without an id are skipped, since the row is keyed by it.
        if (!id.isSetId()) {
            logger.error("Identity has no id!", null);
            return;
        }
        Uri.Builder builder = ProviderContract.IdentitiesTable.CONTENT_URI.buildUpon();
        builder.appendPath(Long.toString(id.getId()));
        Uri uri = builder.build();
        boolean exists;
        try {
            cursor = account.getNotesProvider().query(uri, null, null, null, null);
            if (cursor == null) {
                logger.error("Cannot get identities cursor", null);
                return;
            }
            // Existence is read once, before any writes, and the cursor is closed right after.
            exists = cursor.moveToNext();
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
        try {
            cursor.close();
        } catch (Exception e2) {
        }
        if (id.isSetContact()) {
            Contact2 contact = id.getContact();
            logger.debug("jdoe - " + contact.getId() + " - " + contact.getName(), null);
            if (contact.isSetId()) {
                cv.put("contact_id", contact.getId());
            }
            if (contact.isSetName()) {
                cv.put("name", contact.getName());
            }
            if (contact.isSetPhotoUrl()) {
                cv.put("photo_url", contact.getPhotoUrl());
                if (contact.isSetPhotoLastUpdated()) {
                    long photoLastUpdated = contact.getPhotoLastUpdated();
                    // Reads the stored photo timestamp before the new one is written below.
                    // Example: stored 1000 and new 2000 invalidates the avatar; equal values keep
                    // it.
                    Cursor check = account.getNotesProvider().query(uri, new String[]{"photo_last_updated"}, null, null, null);
                    if (check != null) {
                        try {
                            if (check.moveToFirst()) {
                                long oldLastUpdated = check.getLong(0);
                                logger.debug("Deciding whether or not to invalidate cache: old:" + oldLastUpdated + " new:" + photoLastUpdated, null);
                                if (oldLastUpdated < photoLastUpdated) {
                                    logger.debug("Invalidating: " + contact.getPhotoUrl(), null);
                                    account.getAvatarFetcher().invalidate(contact.getPhotoUrl());
                                }
                            }
                        } catch (Throwable th) {
                            check.close();
                            throw th;
                        }
                    }
                    if (check != null) {
                        check.close();
                    }
                }
            }
            if (contact.isSetPhotoLastUpdated()) {
                cv.put("photo_last_updated", Long.valueOf(contact.getPhotoLastUpdated()));
            }
            if (contact.isSetType()) {
                cv.put("contact_type", Integer.valueOf(contact.getType().getValue()));
            }
        }
        cv.put("deactivated", Boolean.valueOf(id.isDeactivated()));
        cv.put("same_business", Boolean.valueOf(id.isSameBusiness()));
        cv.put("blocked", Boolean.valueOf(id.isBlocked()));
        // blocked_timestamp is set to the current time on every save, whether or not the blocked
        // flag changed.
        cv.put("blocked_timestamp", Long.valueOf(System.currentTimeMillis()));
        if (id.isSetEventId()) {
            cv.put("event_id", Long.valueOf(id.getEventId()));
        }
        if (id.isSetUserId()) {
            cv.put("user_id", Integer.valueOf(id.getUserId()));
            // Keeps the messaging manager's block list in step with the server for identities tied
            // to a user.
            account.getMessagingManager().setUserBlocked(id.getUserId(), id.isBlocked());
        }
        if (exists) {
            // The update matches by identity id; a count other than one is logged and reported,
            // and no insert follows.
            int rows_updated = account.getTimeProvider().update(ProviderContract.IdentitiesTable.CONTENT_URI, cv, "identity_id=?", new String[]{Long.toString(id.getId())});
            if (rows_updated != 1) {
                String error = "Update of identity didn't go as expected.  RowsUpdated is " + rows_updated;
                logger.error(error, null);
                CrashReporter.reportException(new Exception(error));
                return;
            }
            return;
        }
        cv.put("identity_id", Long.valueOf(id.getId()));
        account.getTimeProvider().insert(ProviderContract.IdentitiesTable.CONTENT_URI, cv);
    }

    /**
     * Stores one server message. A message already present locally is rewritten only when its
     * stored event id is 0 and the server sends a positive one; otherwise it is left as it is,
     * apart from possibly moving the read marker. New or rewritten messages also raise the
     * thread's max_message_id and get their attachments inserted in order. hadNewMessages in the
     * result means the message was written; attachmentsAdded means at least one attachment row was
     * inserted.
     */
    private SyncResult2 processMessage(@NonNull Account2 account, Message2 message) throws Exception {
        long eventId;
        ContentValues cv = new ContentValues();
        SyncResult2 result = new SyncResult2();
        long thread_id = message.getMessageThreadId();
        long message_id = message.getId();
        if (message.isSetId() && message.isSetMessageThreadId()) {
            Cursor cursor = null;
            try {
                Uri.Builder builder = ProviderContract.ThreadsTable.CONTENT_URI.buildUpon();
                builder.appendPath("" + message.getMessageThreadId());
                builder.appendPath("messages");
                builder.appendPath("" + message.getId());
                Uri foundUri = builder.build();
                // Reads the stored event id for this thread and message; -1 marks that the query
                // found no such message.
                cursor = account.getNotesProvider().query(foundUri, new String[]{"event_id"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    eventId = cursor.getLong(0);
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                } else {
                    eventId = -1;
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e2) {
                        }
                    }
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e3) {
                    }
                }
                throw th;
            }
        } else {
            logger.error("Received message with no ID or thread id...", null);
            eventId = -1;
        }
        boolean existingMessage = eventId != -1;
        // Example: stored event id 0 and server event 37 rewrites the row; stored 37, or a server
        // event of 0, leaves it alone.
        boolean needsUpdate = existingMessage && message.isSetEventId() && message.getEventId() > 0 && eventId == 0;
        if (existingMessage) {
            boolean isLastRead = false;
            long sender_id = message.getSenderId();
            long my_user_id = account.getUserId();
            // Only this user's own messages can move the read marker here.
            if (sender_id == my_user_id) {
                // The message counts as read if it and every message after the last read one were sent by this user.
                Cursor cursor2 = null;
                try {
                    try {
                        long lastRead = account.getMessageUtil().getThreadInfo(thread_id).getLastReadMessageId();
                        // Walks the messages after the last read one in the order the query
                        // returns; if every message up to this one was sent by this user, it
                        // counts as read. Example: last read 10 and messages 11 and 12 from this
                        // user make 12 read; a message 11 from someone else stops the walk.
                        if (lastRead < message_id) {
                            String[] projection = {"message_id", "sender_id"};
                            Uri.Builder builder2 = ProviderContract.ThreadsTable.CONTENT_URI.buildUpon();
                            builder2.appendPath("" + thread_id);
                            builder2.appendPath("messages");
                            Uri readUri = builder2.build();
                            cursor2 = account.getNotesProvider().query(readUri, projection, "message_id>?", new String[]{Long.toString(lastRead)}, null);
                            if (cursor2 != null && cursor2.moveToFirst()) {
                                while (true) {
                                    if (cursor2.getInt(1) != account.getUserId()) {
                                        break;
                                    } else if (cursor2.getLong(0) != message_id) {
                                        if (!cursor2.moveToNext()) {
                                            break;
                                        }
                                    } else {
                                        isLastRead = true;
                                        break;
                                    }
                                }
                            }
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        } else if (cursor2 != null) {
                            cursor2.close();
                        }
                    } catch (Exception e4) {
                        logger.error("shouldUpdateMaxReadMessageId didn't go as expected.", e4);
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    }
                } catch (Throwable th2) {
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                    throw th2;
                }
            }
            if (isLastRead) {
                // With hasPending true, type 1 matches neither handler branch, so only the row and
                // the broadcast change; otherwise type 2 sends thread updates at once.
                updateReadStatus(account, thread_id, message_id, this.hasPending ? 1 : 2);
                logger.debug("updated read state of message that was sent from this client", null);
            }
            // Existing messages that need no rewrite stop here with an empty result.
            if (!needsUpdate) {
                return result;
            }
        }
        if (!message.isSetId()) {
            logger.error("Received message with no ID ...", null);
            return result;
        }
        cv.put("message_id", Long.valueOf(message_id));
        if (!message.isSetMessageThreadId()) {
            logger.error("Received message with no ID thread id ...", null);
            return result;
        }
        cv.put("message_thread_id", Long.valueOf(thread_id));
        if (message.isSetBody()) {
            cv.put("message_body", message.getBody());
        }
        if (message.isSetSenderId()) {
            cv.put("sender_id", Integer.valueOf(message.getSenderId()));
        }
        if (message.isSetSentAt()) {
            cv.put("sent_at", Long.valueOf(message.getSentAt()));
        }
        cv.put("reshare_message", Boolean.valueOf(message.isReshareMessage()));
        if (message.isSetEventId()) {
            cv.put("event_id", Long.valueOf(message.getEventId()));
        }
        // A rewrite matches by message and thread id; new messages are inserted.
        if (needsUpdate) {
            account.getTimeProvider().update(ProviderContract.MessagesTable.CONTENT_URI, cv, "message_id=? AND message_thread_id=?", new String[]{String.valueOf(message.getId()), String.valueOf(message.getMessageThreadId())});
        } else {
            account.getTimeProvider().insert(ProviderContract.MessagesTable.CONTENT_URI, cv);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("max_message_id", Long.valueOf(message_id));
        String[] whereArgs = {thread_id + "", message_id + ""};
        Uri threadsUri = ProviderContract.ThreadsTable.CONTENT_URI;
        // The thread's max message id only grows: the update applies when it is null or lower than
        // this message's id.
        account.getTimeProvider().update(threadsUri, contentValues, "message_thread_id=? and (max_message_id is null or max_message_id<?)", whereArgs);
        result.hadNewMessages = true;
        // On a rewrite, old attachment rows are deleted before the new ones are inserted, but only
        // when the server message carries attachments.
        if (message.getAttachments() != null && !message.getAttachments().isEmpty() && needsUpdate) {
            account.getSyncStatus().delete(ProviderContract.MessageAttachmentsTable.CONTENT_URI, "message_id=? AND message_thread_id=?", new String[]{String.valueOf(message_id), String.valueOf(thread_id)});
        }
        // Shared notes are prefetched only for new messages, not for rewrites.
        boolean downloadAttachments = !needsUpdate;
        boolean hasAttachments = false;
        List<MessageAttachment> attachments = message.isSetAttachments() ? message.getAttachments() : null;
        if (attachments != null && attachments.size() != 0) {
            int ordering = 0;
            ContentValues attachmentcv = new ContentValues();
            for (MessageAttachment attachment : attachments) {
                attachmentcv.clear();
                long message_id2 = message.getId();
                attachmentcv.put("message_id", Long.valueOf(message_id2));
                int ordering2 = ordering + 1;
                // ordering counts 0, 1, 2 and so on in the order the server lists attachments.
                attachmentcv.put("ordering", Integer.valueOf(ordering));
                attachmentcv.put("message_thread_id", Long.valueOf(message.getMessageThreadId()));
                attachmentcv.put("user_id", Integer.valueOf(attachment.getUserId()));
                if (attachment.isSetGuid()) {
                    attachmentcv.put("guid", attachment.getGuid());
                }
                if (attachment.isSetType()) {
                    attachmentcv.put("type", Integer.valueOf(attachment.getType().getValue()));
                }
                if (attachment.isSetShardId()) {
                    attachmentcv.put("shard_id", attachment.getShardId());
                }
                if (attachment.isSetSnippet()) {
                    attachmentcv.put("snippet", attachment.getSnippet());
                }
                if (attachment.isSetTitle()) {
                    attachmentcv.put("title", attachment.getTitle());
                }
                if (attachment.isSetNoteStoreUrl()) {
                    attachmentcv.put("note_store_url", attachment.getNoteStoreUrl());
                }
                if (attachment.isSetWebApiUrlPrefix()) {
                    attachmentcv.put("web_prefix_url", attachment.getWebApiUrlPrefix());
                }
                account.getTimeProvider().insert(ProviderContract.MessageAttachmentsTable.CONTENT_URI, attachmentcv);
                // Prefetch needs the feature flag off, a note attachment and a sender other than
                // this user.
                if (!Flags.DISABLE_SHARED_NOTE_PREFETCH.isEnabled() && downloadAttachments && attachment.getType() == AttachmentType.NOTE && message.isSetSenderId() && message.getSenderId() != account.getUserId()) {
                    SingleNoteShareClient client = account.getSessionHelper();
                    try {
                        client.downloadSharedNote(new EvernoteLinks.NoteLinkInfo(attachment.getGuid(), attachment.getShardId(), attachment.getNoteStoreUrl(), attachment.getUserId()), false);
                    } catch (Exception e5) {
                        // Revoked shares and errors the sync error handler accepts are swallowed;
                        // any other error aborts this message and propagates out of the chunk.
                        if (!client.isRevokedError(e5) && !SyncService.handleSyncError(account, e5)) {
                            throw e5;
                        }
                    }
                }
                hasAttachments = true;
                ordering = ordering2;
            }
        }
        if (hasAttachments) {
            result.attachmentsAdded = true;
        }
        return result;
    }

    /**
     * After a new thread is created for an outbound thread, records the link on the server thread
     * row, creating the row if needed, moves the outbound messages onto that thread and deletes
     * the outbound thread with its participants. All of it runs under lock, so
     * findThreadForOutboundThread does not read a half-done link.
     */
    private void linkOutboundThread(@NonNull Account2 account, long thread_id, long outbound_thread_id, boolean isGroupThread) {
        synchronized (lock) {
            if (doesThreadExist(account, thread_id, outbound_thread_id)) {
                setOriginalOutboundThread(account, thread_id, outbound_thread_id);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("original_outbound_thread_id", Long.valueOf(outbound_thread_id));
                cv.put("message_thread_id", Long.valueOf(thread_id));
                cv.put("group_thread", Boolean.valueOf(isGroupThread));
                account.getTimeProvider().insert(ProviderContract.ThreadsTable.CONTENT_URI, cv);
            }
            reassignOutboundThread(account, outbound_thread_id, thread_id);
            removeOutboundThread(account, outbound_thread_id);
        }
    }

    /**
     * Schedules a one-off network-bound sync job whose window ends delaySeconds from now and opens
     * halfway there. Example: 30 seconds gives a window from 15000 to 30000 ms.
     */
    private void scheduleSyncJob(Account2 account, long delaySeconds) {
        long executionWindow = TimeUnit.SECONDS.toMillis(delaySeconds);
        JobRequest.Builder builder = new JobRequest.Builder("MessageSyncJob");
        builder.setExecutionWindow(executionWindow / 2, executionWindow);
        PersistableBundleCompat extras = new PersistableBundleCompat();
        AccountUtils.accountManager().putAccountExtra(extras, account);
        builder.setExtras(extras);
        builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        builder.build().schedule();
    }

  /**
   * Carries a reason in crash reports about recipient errors during sending.
   */
  public static class SyncException extends Exception {
    public SyncException(String message) {
      super(message);
    }
  }

  //region PRIVATE METHODS

  @SneakyThrows
  @SuppressLint("CommitPrefEdits")
  private static void schedulePolling(@NonNull Account2 account, Intent i, SyncChanges changes, boolean resetPolling) {

    // Picks the next polling delay. Any outbound thread in changes, or a server thread with no
    // recent message, selects the long table and stores that choice; a polling run reuses the
    // stored choice and iteration. Pending changes or resetPolling restart at iteration 0, a
    // polling run without them advances one step, and anything else schedules nothing. Past the
    // end of the table polling stops and a long choice is cleared.
    boolean longSyncPolling = false;

    // Only runs when the send pass touched a thread; the do-while(false) lets break leave the
    // checks early.
    if (changes.hasPending()) {
      do {
        if (changes.messageIds.size() > 0) {
          longSyncPolling = true;
          break;
        } else if (changes.threadIds.size() > 0) {
          // Any thread without a message received in the last 20 minutes switches to the long delays
          for (long threadId : changes.threadIds) {
            Uri messagesForThread = ProviderContract.MessageThreads.CONTENT_URI.buildUpon().appendPath(threadId + "").appendPath("messages").build();
            // Converts received_at to epoch milliseconds in SQL so it compares directly with
            // currentTimeMillis.
            String[] projection = new String[]{"(strftime('%s', received_at) * 1000)"};
            Cursor threadMessagesCursor = null;
            boolean ignoreThread = true;
            try {
              threadMessagesCursor = account.getNotesProvider().query(messagesForThread, projection, null, null, null);
              if (threadMessagesCursor != null) {
                if (threadMessagesCursor.moveToNext()) {
                  if (!threadMessagesCursor.isNull(0)) {
                    long received_at = threadMessagesCursor.getLong(0);
                    // Example: a first returned message received 5 minutes ago keeps the short
                    // table; one from 25 minutes ago, no row or a null time switches to the long
                    // table.
                    long tooOld = System.currentTimeMillis() - 20 * 60 * 1000;
                    if (received_at > tooOld) {
                      ignoreThread = false;
                    }
                  } else {
                    logger.error("No received_at", null);
                  }
                } else {
                  logger.error("messageRecentlyReceivedFromThread: Cannot move to next", null);
                }
              } else {
                logger.error("Can't get cursor for messageRecentlyReceivedFromThread", null);
              }
            } finally {
              if (threadMessagesCursor != null) {
                threadMessagesCursor.close();
              }
            }

            if (ignoreThread) {
              longSyncPolling = true;
              break;
            }
          }
        }
      } while (false);

      if (longSyncPolling) {
        logger.debug("Using long delay polling", null);
        // Stored so later polling runs of this sequence keep the long table.
        account.getStatsTracker().aggressiveMessagePollingLong.setValue(true);
      }
    }

    // If this is a polling sync action, then get the previous iteration to adjust the delay accordingly
    int previousIteration = -1;

    // Only the POLLING_SYNC action continues a sequence; other actions and runSync's null intent
    // start fresh or schedule nothing.
    if (i != null && "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION".equals(i.getAction())) {
      // Polling sync case
      previousIteration = account.getStatsTracker().messagePollSyncIteration.getValue();
      if (previousIteration != -1) {
        longSyncPolling = account.getStatsTracker().aggressiveMessagePollingLong.getValue();
        logger.debug("This is a polling sync action, previous iteration is " + previousIteration + " and long sync polling is " + longSyncPolling, null);
      }
    } // Else, this is other sync action case

    // Pending changes or a reset start over with the first delay. Otherwise a running polling
    // moves on to the next delay, and no polling is started
    int nextIteration = (changes.hasPending() || resetPolling) ? 0 : (previousIteration == -1 ? -1 : previousIteration + 1);

    // Example: a polling run with stored iteration 3 and no changes gives 4; a plain sync with no
    // changes and no reset gives -1 and returns here.
    if (nextIteration == -1) {
      return;
    }

    long[] delaysToUse = longSyncPolling ? LONG_DELAYS : SHORT_DELAYS;

    // Example: iteration 4 on the short table waits 30 s with a window of 15 to 30 s; iteration 9
    // is past its nine entries, so nothing is scheduled.
    if (nextIteration < delaysToUse.length) {
      // Save the last iteration index to stats
      account.getStatsTracker().messagePollSyncIteration.setValue(nextIteration);

      // Schedule the job
      long delaySec = delaysToUse[nextIteration];
      long delay = TimeUnit.SECONDS.toMillis(delaySec);
      JobRequest.Builder jobBuilder = new JobRequest.Builder("MessagePollSyncJob");
      PersistableBundleCompat bundle = new PersistableBundleCompat();

      AccountUtils.accountManager().putAccountExtra(bundle, account);
      jobBuilder.setExtras(bundle);
      jobBuilder.setExecutionWindow(delay / 2, delay);
      jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
      jobBuilder.build().schedule();
    } else if (longSyncPolling) {
      // The long flag is reset only when the long table runs out.
      account.getStatsTracker().aggressiveMessagePollingLong.setValue(false);
    }
  }

  //endregion

  //region QUEUE MESSAGE

  public static long queueMessageToThread(@NonNull Account2 account, Message2 message, long messageThread) {
    // messageThread is used by insertOutboundMessage as an outbound thread id; no request is
    // passed.
    return insertOutboundMessage(account, message, null, messageThread);
  }

  public static long queueMessageToRecipients(Account2 account, Message2 message, MessageThreadRequest messageThreadRequest) {
    // Sends to the request's thread id or recipients; no outbound thread is given.
    return insertOutboundMessage(account, message, messageThreadRequest, -1);
  }

  /**
   * Stores a message to be sent later and starts a send. The destination is chosen in order: a
   * server thread already linked to the outbound thread, an existing thread or outbound thread for
   * a single recipient, the request's thread id, or else an outbound thread, created when none is
   * known, with the recipients as participants. Attachments are stored with their order and any
   * privilege, a MESSAGE_SEND_STARTED broadcast goes out, and the SEND_MESSAGE action is queued.
   * Returns the new outbound message id, or -1 on any error or when no outbound thread could be
   * used.
   */
  private static long insertOutboundMessage(@NonNull Account2 account, Message2 message, MessageThreadRequest messageThreadRequest, long messageThread) {
    try {
      Uri outboundMessageThreadUri = null;
      long outboundMessageThreadId = messageThread;
      ContentValues contentValues = new ContentValues();

      // -1 unless linkOutboundThread already tied this outbound thread to a server thread.
      long threadId = findThreadForOutboundThread(account, messageThread);

      synchronized (attachmentLock) {
        // With a single recipient, reuse the thread or the outbound thread already known for that contact
        if (threadId == -1 && messageThread == -1 && messageThreadRequest != null && !messageThreadRequest.isSetMessageThreadId() &&
            messageThreadRequest.isSetRecipients() && messageThreadRequest.getRecipients().size() == 1) {

          // A single recipient reuses that contact's existing thread, or failing that the outbound
          // thread already open for the contact, so repeated sends do not open duplicates.
          MessageUtil.ThreadLookup d = account.getMessageUtil().findThreadForContact(messageThreadRequest.getRecipients().get(0));
          threadId = d.threadId;

          if (threadId == -1) {
            long participantThreadId = d.outboundThreadId;

            if (participantThreadId != -1) {
              outboundMessageThreadId = participantThreadId;
              outboundMessageThreadUri = ProviderContract.OutboundThreads.CONTENT_URI.buildUpon()
                  .appendPath(participantThreadId + "")
                  .build();
            }
          }
        }

        int existingRecipients = 0;
        // A known server thread replaces the request with one addressed to that thread.
        if (threadId != -1) {
          // We have a thread, create a thread request to get the number of recipients in it
          MessageThreadRequest mtr = new MessageThreadRequest();

          mtr.setMessageThreadId(threadId);
          List<MessagingRecipient> participants = account.getMessageUtil().getThreadParticipants(threadId);
          if (participants != null && participants.size() > 0) {
            existingRecipients = participants.size();
          }

          messageThreadRequest = mtr;
        }

        if (messageThreadRequest != null && messageThreadRequest.isSetMessageThreadId()) {
          logger.debug("queuing send to " + messageThreadRequest.getMessageThreadId(), null);
          // Messages with a server thread go straight to it and leave outbound_message_thread_id
          // unset.
          contentValues.put("destination_message_thread_id", messageThreadRequest.getMessageThreadId());

          if(message.isReshareMessage()) {
            contentValues.put("reshare_message", 1);
          }

          // Get the number of participants for this destination that we already have
          existingRecipients = account.getMessageUtil().getThreadParticipants(messageThreadRequest.getMessageThreadId()).size();
        } else {
          // Otherwise the message is attached to an outbound thread, created when none is known
          // and marked as a group with two or more recipients; its id is the second path segment
          // of the returned URI.
          if (outboundMessageThreadId == -1) {
            ContentValues threadValues = new ContentValues();
            threadValues.put("group_thread", messageThreadRequest != null && messageThreadRequest.isSetRecipients() && messageThreadRequest.getRecipients().size() > 1);
            outboundMessageThreadUri = account.getDataWriter().insert(ProviderContract.OutboundThreads.CONTENT_URI, threadValues);
            outboundMessageThreadId = Long.parseLong(outboundMessageThreadUri.getPathSegments().get(1));
          }
          contentValues.put("outbound_message_thread_id", outboundMessageThreadId);
        }

        contentValues.put("sent_at", message.isSetSentAt() ? message.getSentAt() : System.currentTimeMillis());

        if (message.isSetBody()) {
          contentValues.put("message_body", message.getBody());
        }

        // A fresh message has no attempts, so sendOutboundMessages and processSendAttempts pick it
        // up.
        contentValues.put("send_attempt_count", 0);
        contentValues.put("last_send_attempt", 0);

        // Our local message
        Uri messageUri = account.getDataWriter().insert(ProviderContract.OutboundMessages.CONTENT_URI, contentValues);

        int totalRecipients = 0;

        boolean newThread = false;

        // Only messages with recipients and no thread id record participants, written under the
        // outbound thread URI.
        if (messageThreadRequest != null && !messageThreadRequest.isSetMessageThreadId()) {
          if (!messageThreadRequest.isSetRecipients() || messageThreadRequest.getRecipients().size() == 0) {
            throw new IllegalArgumentException("You can't have no destination message thread id and no recipients");
          }

          if (outboundMessageThreadUri == null) {
            logger.error("No dest thread id and no outboundMessageThreadUri", null);
            return -1;
          }

          totalRecipients = messageThreadRequest.getRecipients().size();
          // newThread and totalRecipients only feed the send tracking below.
          newThread = threadId < 0;

          Uri participantsUri = outboundMessageThreadUri.buildUpon().appendPath("participants").build();

          for (Contact2 recipient : messageThreadRequest.getRecipients()) {
            contentValues.clear();

            if (recipient.isSetName()) {
              contentValues.put("name", recipient.getName());
            }

            contentValues.put("contact_id", recipient.getId());
            contentValues.put("contact_type", recipient.getType().getValue());

            if (recipient.isSetPhotoUrl()) {
              contentValues.put("photo_url", recipient.getPhotoUrl());
            }

            account.getDataWriter().insert(participantsUri, contentValues);
          }
        } else {
          totalRecipients = existingRecipients;
        }

        boolean hasNewAttachments = message.isSetAttachments();

        if (hasNewAttachments) {
          Uri attachmentsUri = messageUri.buildUpon().appendPath("attachments").build();
          int counter = 0;

          // ordering counts 0, 1, 2 and so on in the order of the message's attachment list.
          for (MessageAttachment ma : message.getAttachments()) {
            contentValues.clear();

            contentValues.put("guid", ma.getGuid());
            contentValues.put("ordering", counter++);
            contentValues.put("shard_id", ma.getShardId());
            contentValues.put("type", ma.getType().getValue());

            if (ma.isSetTitle()) {
              contentValues.put("title", ma.getTitle());
            }

            if (ma.isSetSnippet()) {
              contentValues.put("snippet", ma.getSnippet());
            }

            // Only PermissionException attachments carry a privilege; -1 means none and leaves the
            // column null.
            if (ma instanceof PermissionException) {
              int privilege = ((PermissionException) ma).privilege;
              if (privilege != -1) {
                contentValues.put("privilege", privilege);
              }
            }

            contentValues.put("user_id", ma.getUserId());

            account.getDataWriter().insert(attachmentsUri, contentValues);
          }
        }

        WorkChatTracker.trackSendMessage(account, message, newThread, totalRecipients);

        Intent sendStartIntent = new Intent("com.obnevio.action.MESSAGE_SEND_STARTED");
        sendStartIntent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", hasNewAttachments);
        AccountUtils.accountManager().addAccountToIntent(sendStartIntent, account);
        BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), sendStartIntent);
        startAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);

        // The outbound message id is the second path segment of the inserted row's URI.
        return Long.parseLong(messageUri.getPathSegments().get(1), 10);
      }
    } catch (Exception e) {
      logger.error("Error queuing message", e);
    }

    return -1;
  }

  /**
   * Sends each user id in the pending blocked-users list to the message store with this device's
   * current blocked state for that user. Users whose call failed are written back as the new
   * pending list; if every entry was sent the list is removed. Returns how many calls succeeded,
   * or 0 for an unusable account or an unreadable list. Example: pending [12, 34] with 34 failing
   * stores [34] and returns 1.
   */
  @SneakyThrows
  @SuppressLint("CommitPrefEdits")
  private int syncBlockedUsers(Account2 account, EvernoteSession session, MessageStoreClient client) {
    if (!account.isUsable()) {
      return 0;
    }

    int userId = 0;

    JSONArray blockedUsersJsonArray;

    try {
      blockedUsersJsonArray = new JSONArray(account.getStatsTracker().pendingBlockedUsers.getValue());
    } catch (Exception e) {
      logger.error("Unable to get JSONArray", e);
      return 0;
    }

    JSONArray failedUsersJsonArray = new JSONArray();
    int tries = 0;

    for (int i = 0; i < blockedUsersJsonArray.length(); i++) {
      boolean userIdRetrieved = false;
      boolean failed = true;
      try {
        // don't try to update the blockee for user=0
        userId = blockedUsersJsonArray.getInt(i);
        // Id 0 is skipped: it is neither sent nor kept for a retry.
        if (userId == 0) {
          failed = false;
          continue;
        }
        userIdRetrieved = true;

        boolean isBlocked = account.getMessagingManager().isUserBlocked(userId);
        client.setBlockStatus(session.getAuthenticationToken(), userId, isBlocked);
        logger.debug("Setting block status to " + isBlocked + " for user " + userId, null);
        tries++;
        failed = false;
      } catch (EDAMUserException e) {
        logger.error("", e);
      } catch (EDAMSystemException e) {
        logger.error("", e);
      } catch (ThriftException e) {
        logger.error("", e);
      } catch (EDAMNotFoundException e) {
        logger.error("", e);
      } catch (Exception e) {
        logger.error("Unexpected error syncing messages", e);
      } finally {
        // Failed users are kept for a later retry
        if (failed) {
          // An entry whose id could not be read is logged and left out of the new list.
          if (userIdRetrieved) {
            failedUsersJsonArray.put(userId);
          } else {
            logger.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i, null);
          }
        }
      }
    }

    // Queue up the users who's blockStatus wasn't set for resending
    if (tries == blockedUsersJsonArray.length()) {
      account.getStatsTracker().pendingBlockedUsers.remove();
    } else {
      logger.error(String.format("Didn't manage to update all the blocked users. %d of %d updated", tries, blockedUsersJsonArray.length()), null);
      account.getStatsTracker().pendingBlockedUsers.setValue(failedUsersJsonArray.toString());
    }

    return tries;
  }

    /**
     * Sends the queued messages of one outbound thread, or with -1 those that have none, in id
     * order, skipping failed rows and rows with 20 or more attempts. A sent message is stored
     * through processMessage and its queued row and attachment rows are deleted; for a new thread
     * the first send creates it and links the outbound thread. Failed sends record one more
     * attempt and a fail type, may lower lastEventId to a retry delay, and are collected for a
     * MESSAGE_SENDING_FAILED broadcast when old enough or out of attempts.
     */
    private void sendOutboundMessages(@NonNull Account2 account, EvernoteSession session, MessageStoreClient msClient,
	                                  long withThreadId, SyncChanges changes) throws Exception {
		String where;
		String[] whereArgs;
		if (withThreadId != -1L) {
			where = "outbound_message_thread_id=? AND send_attempt_count<? AND fail_type=0";
			whereArgs = new String[] { withThreadId + "", Long.toString(20L) };
		} else {
			where = "outbound_message_thread_id is null AND send_attempt_count<? AND fail_type=0";
			whereArgs = new String[] { Long.toString(20L) };
		}

		Cursor cursor = null;
		ArrayList<Pair<Long,Long>> failedIds = new ArrayList<Pair<Long,Long>>();
		try {
			String[] messageProjection = new String[] { "id",
					"destination_message_thread_id", "sent_at",
					"message_body", "send_attempt_count", "fail_type",
					"reshare_message" };
			cursor = account.getNotesProvider().query(ProviderContract.AttachmentsTable.CONTENT_URI, messageProjection, where, whereArgs,
					"id");
			if (cursor == null) {
				logger.error("Cannot get outbound messages cursor");
				return;
			}
			// carries over to later rows, also once a new thread has been created for an earlier row
			long threadId = -1L;
			while (cursor.moveToNext()) {
				long rowId = cursor.getLong(0);
				Message2 message = new Message2();
				MessageThreadRequest request = new MessageThreadRequest();
				// A stored destination thread id wins; rows of a new outbound thread take the
				// thread created by an earlier row, and until one exists the outbound thread's
				// recipients are loaded.
				if (!cursor.isNull(1)) {
					threadId = cursor.getLong(1);
					request.setMessageThreadId(threadId);
				} else if (threadId == -1L) {
					loadRecipients(account, request, withThreadId);
				} else {
					request.setMessageThreadId(threadId);
				}
				message.setBody(cursor.getString(3));
				message.setSentAt(cursor.getLong(2));
				int sendAttempts = cursor.getInt(4);
				RecipientType failType = RecipientType.NONE;
				Context ctx = getApplicationContext();
				// set once the message went out, so later errors do not mark it as failed
				boolean sent = false;

				try {
					if (threadId != -1L) {
						// Recorded before sending, so schedulePolling sees the thread even if this
						// send fails.
						changes.threadIds.add(threadId);
					}

					if (withThreadId != -1L) {
						changes.messageIds.add(withThreadId);
					}

					// Shares pending attachments first; a rethrown error skips the send and counts
					// a failed attempt.
					processAttachments(account, message, rowId, request);
					if (AccountUtils.features().isEnabled()) {
						// When the feature check is enabled and the failAllMessageSends test
						// preference is on, every send fails as bad data.
						if (AppPrefs.TestPrefs.failAllMessageSends.getValue()) {
							throw new EDAMUserException(ErrorCode.BAD_DATA_FORMAT);
						}
					}

					if (request.isSetRecipients()) {
						// drop the user's own contacts from the recipients
						ListIterator<Contact2> recipientIterator = request.getRecipients().listIterator();
						// Becomes true once any recipient other than this user remains.
						boolean recipient = false;
						while (recipientIterator.hasNext()) {
							Contact2 contact = recipientIterator.next();
							ContactType contactType = contact.getType();
							String contactValue = contact.getId();
							if (account.getMessagingManager().isSelfContact(contactValue, contactType)) {
								recipientIterator.remove();
							} else {
								recipient = true;
							}
						}

						boolean fail = false;
						if (!recipient) {
							fail = true;
							logger.warn("You can't start a thread with yourself");
						} else {
							// More than 98 remaining recipients fails the send as bad data, as
							// does a list with only this user.
							if (request.getRecipients().size() > 98) {
								logger.error("Had " + request.getRecipients().size() + " recipients which is too many");
								fail = true;
							}
						}
						if (fail) {
							EDAMUserException thrown = new EDAMUserException(ErrorCode.BAD_DATA_FORMAT);
							thrown.setParameter("destination.recipients");
							CrashReporter.reportException(thrown);
							throw thrown;
						}
					}

					// For a reshare to a known thread the body is dropped and the message takes
					// the attachments and destination identity ids that the message utility
					// provides for the thread after its deleteAttachments call; resetSendState
					// runs once the send returns.
					message.setReshareMessage(cursor.getInt(6) == 1);

					//reshare logic
					if (message.isReshareMessage() && threadId != -1L) {
						//remove attachments
						message.setBody(null);
						account.getMessageUtil().deleteAttachments(ctx, threadId);
						message.setAttachments(account.getMessageUtil().loadAttachments(threadId));
						message.setDestinationIdentityIds(account.getMessageUtil().loadDestinationIdentityIds
								(threadId));
					}

					Message2 sentMessage = sendMessageToThread(account, session, msClient, message, request);

					if (message.isReshareMessage() && threadId != -1L) {
						account.getMessageUtil().resetSendState(threadId);
					}

					// The first successful send of an outbound thread yields the new server
					// thread; it is linked, and later rows in this pass reuse threadId.
					if (withThreadId != -1L && threadId == -1L) {
						threadId = sentMessage.getMessageThreadId();
						boolean isGroup = false;
						if (request.isSetRecipients()) {
							isGroup = (request.getRecipients().size() > 1);
						}
						linkOutboundThread(account, threadId, withThreadId, isGroup);
					}
					// Stores the server copy of the sent message locally; attachments there set
					// dirty, which syncMessages reports as new attachments.
					if (processMessage(account, sentMessage).attachmentsAdded) {
						changes.dirty = true;
					}
					// Set before the cleanup below, so a failure deleting the queued rows does not
					// count as a failed send.
					sent = true;
					if (!account.getStatsTracker().firstMsgSentTimestampMs.exists()) {
						account.getStatsTracker().firstMsgSentTimestampMs.markNow();
					}
					String[] rowArgs = new String[] { Long.toString(rowId) };
					// Attachment rows are deleted directly in the database, the message row
					// through the provider.
					account.getDatabase().getWritableDatabase().delete("outbound_message_attachments", "outbound_message_id=?", rowArgs);
					account.getSyncStatus().delete(ProviderContract.AttachmentsTable.CONTENT_URI, "id=?", rowArgs);
				} catch (EDAMNotFoundException e) {
					// Not-found means an invalid contact: the outbound thread is marked failed so
					// processUnfailedMessages stops sending for it.
					logger.error("Error sending message to new thread because of invalid contacts: " + e.getIdentifier(), e);
					try {
						markOutboundThreadAsFailed(account, withThreadId, ContactsSource.CONTACTS);
					} catch (Exception ex) {
						logger.error("Error updating thread as failed", ex);
					}
					failType = RecipientType.CONTACT;
				} catch (EDAMUserException e) {
					String param = e.getParameter();
					ErrorCode errorCode = e.getErrorCode();
					// BAD_DATA_FORMAT on destination.recipients is reported; without a thread id
					// the outbound thread is also marked failed.
					if (errorCode == ErrorCode.BAD_DATA_FORMAT) {
						logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + param);
						if ("destination.recipients".equalsIgnoreCase(param)) {
							if (request.isSetMessageThreadId()) {
								CrashReporter.reportException(new SyncException("Destination thread id: " + request.getMessageThreadId()));
							} else {
								String reason = null;
								List<Contact2> recipients = request.getRecipients();
								if (recipients == null) {
									reason = "Recipients is null";
								} else if (recipients.size() == 0) {
									reason = "Has no recipients";
								} else if (recipients.size() > 98) {
									reason = "Too many recipients: " + recipients.size();
								}
								CrashReporter.reportException(new SyncException(reason));
								markOutboundThreadAsFailed(account, withThreadId, ContactsSource.CONTACTS);
							}
						} else {
							logger.error("EDAM - BAD_DATA_FORMAT!  will permafail - param: " + param);
						}
					}
					// An existing private thread gets fail type NONE; every other user error gets
					// UNKNOWN.
					if (errorCode == ErrorCode.TOO_MANY
							&& "PRIVATE_THREAD_ALREADY_EXISTS".equalsIgnoreCase(param)) {
						failType = RecipientType.NONE;
					} else {
						failType = RecipientType.UNKNOWN;
					}
				} catch (EDAMSystemException e) {
					// System and other errors keep fail type NONE.
					ErrorCode code = e.getErrorCode();
					logger.error("EDAMSystemException: " + (code != null ? code.name() : null));
				} catch (Exception e) {
					logger.error("Error sending message: ", e);
				} finally {
					if (!sent) {
						// Example: a row on attempt 0 fails, its count becomes 1 and lastEventId
						// drops to 15 unless already lower. From sendAttempts 5 on, no delay
						// applies.
						markOutboundFailed(account, rowId, (sendAttempts + 1), failType);
						if (retryDelays.length > sendAttempts) {
							if (retryDelays[sendAttempts] < lastEventId) {
								lastEventId = retryDelays[sendAttempts];
							}
						}
						// Messages whose sent_at is at least 60000 ms in the past, or with 20 or
						// more attempts, are reported; the thread id is -1 when the message had
						// none set.
						if (System.currentTimeMillis() - message.getSentAt() >= jobId || sendAttempts >= 20) {
							failedIds
									.add(new Pair<>((message.isSetMessageThreadId() ? message
											.getMessageThreadId() : -1L), rowId));
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
			// One broadcast lists all reported messages as parallel thread and message id arrays.
			if (!failedIds.isEmpty()) {
				long[] threadIds = new long[failedIds.size()];
				long[] messageIds = new long[failedIds.size()];
				int index = 0;
				for (Pair<Long,Long> pair : failedIds) {
					threadIds[index] = pair.first;
					messageIds[index] = pair.second;
					index++;
				}
				Intent intent = new Intent("com.obnevio.action.MESSAGE_SENDING_FAILED");
				intent.putExtra("EXTRA_THREAD_IDS", threadIds);
				intent.putExtra("EXTRA_MESSAGE_IDS", messageIds);
				AccountUtils.accountManager().putAccountExtra(intent, account);
				BroadcastKt.sendAppBroadcast(this, intent);
			}
		}
	}

    protected interface MessageStoreCall {
        long call(long first, long second)
                throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;
    }

    /**
     * Sends queued messages thread by thread: first for each outbound thread row whose fail_type
     * equals ContactsSource.NONE's value, in id order, then for the messages with no outbound
     * thread. A null cursor is logged and only the last pass runs.
     */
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

            if (cursor == null) {
                logger.error("Null cursor returned from query of " + ProviderContract.ParticipantsTable.CONTENT_URI, null);
            }

            while (cursor != null && cursor.moveToNext()) {
                long participantId = cursor.getLong(0);
                sendOutboundMessages(account, session, client, participantId, changed);
            }
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                // ignore
            }
        }

        // Runs last, for messages that have a destination thread and no outbound thread.
        sendOutboundMessages(account, session, client, -1L, changed);
    }

    /**
     * Handles one queued intent. The account comes from the intent or falls back to the active
     * one, and hasPending is reset before dispatch. Sync and send actions, and an intent without
     * an action, run syncMessages; thread updates push read and delete markers; a notification
     * reply queues a message; a push notification applies its chunk directly when it continues the
     * local event sequence.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        final AccountManager2 accounts = AccountUtils.accountManager();
        Account2 account = accounts.getAccountFromIntent(intent);
        if (account == null) {
            account = accounts.getActiveAccountOrDefault();
        }
        // Reset per intent; the sync actions set it to true before syncMessages runs.
        hasPending = false;

        if (action != null) {
            switch (action) {
                case "com.evernote.client.MessageStoreSyncService.SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION":
                case "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION":
                case "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION":
                    hasPending = true;
                    syncMessages(account, intent);
                    break;

                case "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION":
                    SyncConnection<MessageStoreClient> client = null;
                    try {
                        // Unusable accounts skip the push and nothing is rescheduled here.
                        if (account.isUsable()) {
                            EvernoteSession session = EvernoteService.getSession(getApplicationContext(), account.getAccountInfo());
                            client = session.getMessageStoreSyncConnection();
                            MessageStoreClient storeClient = client.getClient();
                            if (storeClient == null) {
                                logger.error("Cannot get message store client", null);
                            } else {
                                // Delete markers are sent before read markers; both go through
                                // updateThreadStatus.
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

                        // A missing thread id or missing or empty reply text ends the job with
                        // nothing queued.
                        if (threadId == -1 || replyText == null || replyText.length() == 0) {
                            return;
                        }

                        Message2 message = new Message2();
                        // The reply is wrapped in msg tags before it is queued.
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
                                // lastSyncTime is raised to the first pushed message's id and is
                                // never lowered here.
                                final long lastMsgTime = messages.get(0).getId();
                                if (lastMsgTime > lastSyncTime) {
                                    lastSyncTime = lastMsgTime;
                                }
                            }
                        }

                        final long maxEventId = UsnStore.getMsgMaxEventId(account);
                        // Example: local 40, previous event 40 and chunk max 45 applies the chunk;
                        // local 45 or more skips it; local 38 means events were missed, so a full
                        // sync is queued instead.
                        if (maxEventId >= syncChunk.getChunkMaxEventId()) {
                            logger.error("processPushSyncNotification - Already had changes", null);
                            return;
                        }

                        if (maxEventId != notification.getPreviousEventId()) {
                            logger.error("processPushSyncNotification - have missed changes, should just sync", null);
                            startSync(account);
                            return;
                        }

                        // at this point we are up to date to update this change and we should
                        // just process the changes that come back
                        final ArrayList<Pair<Long, Long>> syncIds = new ArrayList<>();
                        // Applied directly without a server call; the done broadcast goes out only
                        // when something changed.
                        final SyncResult2 result = applySyncChunk(account, syncChunk, syncIds);
                        logger.debug("Processed push sync chunk successfully -"
                                + " hadChanges: " + result.changed
                                + " hadNewMessages: " + result.hadNewMessages, null);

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
                    logger.error("Unknown action: " + action, null);
                    break;
            }
        } else {
            // start sync
            hasPending = true;
            syncMessages(account, intent);
        }
    }

    /**
     * Receives a broadcast carrying a service intent in EXTRA_INTENT and queues it on this
     * service; broadcasts without one are dropped.
     */
    public static final class StartMessageSyncServiceReceiver extends BroadcastReceiver {

        public static final int NO_FLAGS = 0;

        @Override
        public void onReceive(final Context context, final Intent broadcastIntent) {
            if (broadcastIntent == null) {
                return;
            }

            final Intent messageSyncServiceIntent = broadcastIntent.getParcelableExtra("EXTRA_INTENT");
            if (messageSyncServiceIntent == null) {
                logger.error("Intent didn't contain the service intent", null);
                return;
            }

            enqueueJob(messageSyncServiceIntent);
        }
    }
}
