package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.util.AccountUtils;
import app.enums.RecipientType;
import app.ext.BroadcastKt;
import errors.NotFoundException;
import errors.SystemException;
import errors.UserException;
import errors.ServiceException;
import messaging.AttachmentType;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageStoreClient;
import messagestore.MessageThreadRequest;
import messagestore.ThreadCreateRequest;
import messagestore.ThreadCreateResult;
import app.service.ServiceIdMap;
import logging2.Logger2;
import applog.AppLog;

public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 logger;

    public static final long jobId;

    private static final long[] SHORT_DELAYS;
    private static final Object lock;

    private static final Handler handler;

    long lastEventId;

    private boolean hasPending;

    /**
     * Marks an outbound message as failed
     *
     * @param account   the related account
     * @param messageId the local id of the outbound message
     * @param attempts  the number of send attempts so far
     * @param failType  the reason for the failure
     */
    public static void markOutboundFailed(@NonNull final Account2 account, final long messageId, final int attempts, @NonNull final RecipientType failType) {
        // markSent false leaves sent_at unchanged.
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
        final ContentValues values = new ContentValues();
        if (markSent) {
            // sent_at is written only on success. A failure keeps any earlier sent time.
            values.put("sent_at", System.currentTimeMillis());
        }
        values.put("send_attempt_count", attempts);
        values.put("last_send_attempt", System.currentTimeMillis());
        values.put("fail_type", failType.getValue());
        int count = account.getTimeProvider().update(Uri.withAppendedPath(ProviderContract.AttachmentsTable.CONTENT_URI, Long.toString(messageId)), values, null, null);
        // Exactly one row is expected for a message id. Other counts are logged, not thrown.
        if (count != 1) {
            androidx.constraintlayout.core.widgets.analyzer.a_2.d("updateOutboundMessageFailedState updated unexpected number of rows: ",
                    count, logger, null);
        }
    }

    private void reassignOutboundThread(@NonNull Account2 account, long outboundThreadId, long threadId) {
        ContentValues values = new ContentValues();
        // Every message still tagged with the outbound thread moves to the real thread. Clearing
        // the outbound id stops those rows from matching again.
        values.put("destination_message_thread_id", threadId);
        values.putNull("outbound_message_thread_id");
        String[] args = { androidx.appcompat.app.a_2.f(outboundThreadId, "") };
        account.getTimeProvider().update(ProviderContract.AttachmentsTable.CONTENT_URI, values, "outbound_message_thread_id=?", args);
    }

    /**
     * @param account           the related account
     * @param threadId          thread id
     * @param readMessageId     the message id
     * @param type              2 notifies the handler right away, 3 after 20 seconds
     */
    public static void updateReadStatus(@NonNull final Account2 account, final long threadId, final long readMessageId, final int type) {
        boolean queued;
        try {
            ContentValues values = new ContentValues();
            String[] args = { Long.toString(threadId), Long.toString(readMessageId), Long.toString(readMessageId)};
            values.put("local_last_read_message_id", readMessageId);
            // The WHERE clause only moves the read marker forward. It matches when no marker is
            // stored or the stored one is lower, and only while the id does not exceed
            // max_message_id. The args fill the three ? in order: thread id, then the read id
            // twice.
            final int count = account.getTimeProvider().update(ProviderContract.ThreadsTable.CONTENT_URI, values,
                    "(message_thread_id=?) AND ((last_read_message_id IS NULL) OR (last_read_message_id<?)) AND (?<=max_message_id)", args);
            // No matching row (a stale or out-of-range id) means nothing is queued and no
            // broadcast is sent.
            if (count > 0) {
                if (type == 0) {
                    throw new NullPointerException();
                }
                switch (type) {
                    case 2:
                        // Message 1 carries the account as its object. Types other than 2 and 3
                        // post nothing but still broadcast.
                        handler.sendMessage(handler.obtainMessage(1, account));
                        break;
                    case 3:
                        // 20000 ms is the 20-second delay named for type 3.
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
        if (queued) {
            // broadcast update
            Intent updateIntent = new Intent("com.obnevio.action.THREAD_STATE_UPDATED");
            updateIntent.putExtra("EXTRA_THREAD_ID", threadId);
            AccountUtils.accountManager().addAccountExtra(updateIntent, account);
            BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), updateIntent);
        }
    }

    private void setOriginalOutboundThread(@NonNull Account2 account, final long threadId, final long originalOutboundThreadId) {
        ContentValues values = new ContentValues();
        values.put("original_outbound_thread_id", originalOutboundThreadId);
        String[] args = { androidx.appcompat.app.a_2.f(threadId, "") };
        int count = account.getTimeProvider().update(ProviderContract.ThreadsTable.CONTENT_URI, values, "message_thread_id=?", args);
        // One row per thread id is expected. Any other count is only logged.
        if (count != 1) {
            logger.error(androidx.work.impl.utils.futures.a_2.f("Wrong update count when updating message thread ", threadId,
                    " to use original ").append(originalOutboundThreadId).toString(), null);
        }
    }

    /**
     * Returns the id of the thread created from the given outbound thread, or -1 if there is none.
     */
    private static long findThreadForOutboundThread(@NonNull Account2 account, final long outboundThreadId) {
        // -1 is the "no outbound thread" marker, so no query is made.
        if (outboundThreadId == -1L) {
            return -1L;
        }
        long result = -1L;
        // Lookups are serialized on the shared lock.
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
                    // Only the first matching row is used. No row or a null cursor leaves the
                    // result at -1.
                    if (c.moveToNext()) {
                        result = c.getLong(0);
                    }
                }
            } finally {
                if (c != null) {
                    try {
                        // Close failures are ignored so the found id is still returned.
                        c.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * A thread id is sent into, while recipients alone start a new thread. Recipients set but
     * empty skip the block below and hit the throw at the end.
     */
    private Message2 sendMessageToThread(@NonNull Account2 account, UserSession session, MessageStoreClient client, Message2 message, MessageThreadRequest destination) throws UserException, SystemException, NotFoundException, ThriftException, ServiceException {
        if (session == null ||
                client == null ||
                !(destination.isSetMessageThreadId() || destination.isSetRecipients())) {
            throw new IllegalArgumentException("invalid parameters : session = " + session + ", client = " + client + ", destination = " + destination);
        }
        // An unset recipient list passes, so a thread-id-only destination reaches the send path.
        if (!destination.isSetRecipients() || destination.getRecipients().size() >= 1) {
            // Shared notebooks are prepared before sending, so the message never reaches
            // recipients ahead of its notebook.
            if (message.isSetAttachments()) {
                for (MessageAttachment attachment : message.getAttachments()) {
                    if (attachment.getType() == AttachmentType.NOTEBOOK) {
                        account.getNoteStoreProvider().prepareNotebookForSharing(attachment.getGuid());
                    }
                }
            }
            if (destination.isSetMessageThreadId()) {
                message.setMessageThreadId(destination.getMessageThreadId());
                return client.sendMessage(session.getAuthenticationToken(), message);
            } else {
                ThreadCreateRequest request = new ThreadCreateRequest();
                request.setMessage(message);
                request.setParticipants(destination.getRecipients());
                // More than one recipient makes a group thread; exactly one makes a one-to-one
                // thread.
                request.setGroupThread(destination.getRecipients().size() > 1);
                ThreadCreateResult result = client.createMessageThread(session.getAuthenticationToken(), request);
                // Only the new ids come from the result, so the rest of the returned message is
                // filled in locally. The sent time is the device clock, not a server time.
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

    private boolean doesThreadExist(@NonNull Account2 account, final long threadId, final long outboundThreadId) {
        Cursor c = null;
        try {
            c = account.getNotesProvider().query(Uri.withAppendedPath(ProviderContract.ThreadsTable.CONTENT_URI, "" + threadId),
                    new String[]{"original_outbound_thread_id"},
                    null, null, null);
            // A null cursor is treated as "no such thread".
            if (c == null) {
                logger.error("Can't get cursor for doesThreadExist", null);
                return false;
            } else {
                if (c.moveToNext()) {
                    // A different recorded outbound id is only logged. The thread still counts as
                    // existing.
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

    public static void enqueueJob(final Intent intent) {
        // The job id comes from ServiceIdMap. A missing entry is a setup error and throws.
        final Integer jobId = (Integer) ServiceIdMap.getJobIds().get(MessageSyncService.class);
        if (jobId != null) {
            int intValue = jobId;
            try {
                JobIntentService.enqueueWork(Evernote.getAppContext(), MessageSyncService.class, intValue, intent);
            } catch (Exception e) {
                if (AppLog.isLoggable(6, null)) {
                    AppLog.log(6, null, e, "Couldn't enqueue job " + intValue);
                }
            }
        } else {
            throw new IllegalArgumentException(androidx.appcompat.graphics.drawable.a_2.e("Add ",
                    MessageSyncService.class, " to jobIds"));
        }
    }
}
