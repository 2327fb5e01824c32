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

public class MessageSyncService extends EvernoteJobIntentService {

    public static final long jobId = 60000;
    /**
     * These are seconds: 15, 30, 60, 600 and 1200.
     */
    private static final long[] retryDelays = {
            15, 30,
            TimeUnit.MINUTES.toSeconds(1),
            TimeUnit.MINUTES.toSeconds(10),
            TimeUnit.MINUTES.toSeconds(20),
    };
    public static final int ZERO = 0;
    protected static final Logger2 logger = Logger2.forTag("MessageSyncService");
    protected static long lastSyncTime = ZERO;

    long lastEventId;
    private boolean running;

    private static final long[] SHORT_DELAYS = {15, 15, 15, 15, 30, 30, 60, 60, 60};
    private static final long[] LONG_DELAYS = {
            15, 15, 15, 15, 30, 30, 60, 60, 120, 120, 120, 120, 600, 600, 600, 600, 600, 600, 600, 600
    };

    private boolean sendDeleteStatus(@NonNull Account2 account, final EvernoteSession mSession, final MessageStoreClient messageStoreClient) {
        return updateThreadStatus(account, "sendUpdateDeleteStatus", "max_deleted_message_id", "local_max_deleted_message_id", new EventRangeProcessor() {
            @Override
            public long processRange(long threadId, long maxLocalMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
                return messageStoreClient.updateDeletionStatus(mSession.getAuthenticationToken(), threadId, maxLocalMessageId);
            }
        });
    }

    private boolean sendReadStatus(@NonNull Account2 account, final EvernoteSession mSession, final MessageStoreClient messageStoreClient) {
        return updateThreadStatus(account, "sendUpdateReadStatus", "last_read_message_id", "local_last_read_message_id", new EventRangeProcessor() {
            @Override
            public long processRange(long threadId, long maxLocalMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
                return messageStoreClient.updateReadStatus(mSession.getAuthenticationToken(), threadId, maxLocalMessageId);
            }
        });
    }

    /**
     * Pushes each thread's pending id in localValueColumn to the server when it is ahead of
     * valueColumn, then stores the result and clears the pending id. errorTag only prefixes log
     * lines. Returns true if at least one server call returned normally.
     */
    private boolean updateThreadStatus(@NonNull Account2 account, String errorTag, String valueColumn, String localValueColumn, EventRangeProcessor processor) {
        boolean updatedARow = false;
        Cursor c = null;
        try {
            // Columns are read by position, so the order must stay thread id, server value, local
            // value.
            c = account.getNotesProvider().query(ProviderContract.MessageThreads.CONTENT_URI,
                    new String[]{"message_thread_id", valueColumn, localValueColumn},
                    localValueColumn + " is not null", null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    boolean updateThumbstone = true;
                    long threadId = c.getLong(0);
                    long serverValue = c.getLong(1);
                    final long maxLocalMessageId = c.getLong(2);
                    // only update thumbstones if maxLocalMessageId is greater than the
                    // current one on the server
                    if (maxLocalMessageId > serverValue) {
                        try {
                            // The processor's return value, not maxLocalMessageId, becomes the
                            // stored server value.
                            serverValue = processor.processRange(threadId, maxLocalMessageId);
                            // Only a normal return sets the result. Error paths that still clear
                            // the row do not.
                            updatedARow = true;
                        } catch (EDAMNotFoundException e) {
                            // A missing thread still clears the local id and keeps the old server
                            // value, so that thread is not retried.
                            logger.error(errorTag + " EDAMNotFoundException for thread " + threadId + " and message " + maxLocalMessageId, e);
                        } catch (TException e) {
                            // On a transport failure the row is left untouched, so the local id
                            // stays set and is sent again on a later pass.
                            updateThumbstone = false;
                            logger.error(errorTag + " TException message: " + e.getMessage(), e.getCause());
                        } catch (EDAMUserException e) {
                            logger.error(errorTag + " EDAMUserException message: " + e.getParameter() + ":" + e.getErrorCode(), e);
                            // A rejected authentication token counts as done: the local id is
                            // stored as the server value and cleared. Any other user error clears
                            // the local id and keeps the old server value.
                            if (ErrorCode.PERMISSION_DENIED == e.getErrorCode() && "authenticationToken".equals(e.getParameter())) {
                                serverValue = maxLocalMessageId;
                            }
                        } catch (EDAMSystemException e) {
                            // A system error is handled like a transport failure: the local id is
                            // kept so it is retried.
                            updateThumbstone = false;
                            logger.error(errorTag + " EDAMSystemException message: " + e.getMessage() + ":" + e.getErrorCode(), e);
                        }
                    } else {
                        // When the local id is not ahead of the server, nothing is written. The
                        // local column stays non-null, so this row is read again on every call.
                        updateThumbstone = false;
                    }
                    if (updateThumbstone) {
                        final ContentValues values = new ContentValues();
                        values.put(valueColumn, serverValue);
                        // Clearing the local column takes the row out of the "is not null" query,
                        // which ends its retries.
                        values.putNull(localValueColumn);
                        int cnt = account.getTimeProvider().update(ProviderContract.MessageThreads.CONTENT_URI,
                                values, "message_thread_id=?", new String[]{Long.toString(threadId)});
                        // A count other than one is only logged and is not treated as a failure.
                        if (cnt != 1) {
                            logger.error(errorTag + " update of " + threadId + " didn't update just one row: " + cnt, null);
                        }
                    }
                }
            } else {
                logger.debug("Cannot get message thread cursor", null);
            }
        } finally {
            // Errors from close are swallowed so they cannot replace the result or an earlier
            // exception.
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

    private static final Object lock = new Object();
    private static final Object attachmentLock = new Object();

    @SuppressLint("CommitPrefEdits")
    public static void setSyncState(Account2 account, boolean hasPending) {
        account.getStatsTracker().messageSyncPending.set(hasPending);
    }

    public static void startSync(Account2 account) {
        startAction(account, "com.evernote.client.MessageStoreSyncService.SYNC_ACTION", null);
    }

    private static final Handler handler;

    static {
        int baseUnit = TimeUtils.BASE_UNIT;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message whose obj is not an Account2 is ignored.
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
                        // Dropping other queued what=1 messages collapses a burst of requests into
                        // a single SEND_THREAD_UPDATES_ACTION.
                        removeMessages(messageWhat);
                        MessageSyncService.startAction((Account2) msg.obj, "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION", null);
                        break;
                }
            }
        };
    }

    public static void startAction(Account2 account, String action, SyncExtras data) {
        logger.debug("Starting MessageSyncService action: " + action, null);
        Intent intent = new Intent();
        intent.setAction(action);
        AccountUtils.accountManager().putAccountInfo(intent, account);
        // The server max event id extra is added only when data is given.
        if (data != null) {
            intent.putExtra("SERVER_MAX_MESSAGE_EVENT_ID_EXTRA", data.getUserMaxMessageEventId());
        }
        enqueueJob(intent);
        ProfileDbMaintenance.instance.fetchUsersInfo();
    }

    /**
     * Sends one thread's id to the server and returns the value to store as the new server-side
     * id.
     */
    protected interface EventRangeProcessor {
        public long processRange(long threadId, long maxLocalMessageId) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException;

    }

}
