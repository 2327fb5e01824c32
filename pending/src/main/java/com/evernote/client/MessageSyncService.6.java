package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import app.image.Contact2;
import messagestore.Identity;
import messaging.AttachmentType;
import messagestore.Message2;
import messagestore.MessageAttachment;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.preferences.Flags;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.Logger2;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageSyncService extends EvernoteJobIntentService {
    protected static final Logger2 logger;
    public static final int MAX_RETRIES;
    private boolean hasPending;
    private static final Object lock;

    public static class SyncResult2 {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean attachmentsAdded;
    }

    /**
     * Deletes the outbound messages of a thread, then their attachments. Only the message row
     * count is returned.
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
     * A row count other than 1 is logged but not treated as failure. Participants are deleted
     * either way.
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
     * Updates the identity row if one exists, otherwise inserts it. Identities without an id are
     * skipped.
     */
    private void saveIdentity(@NonNull Account2 account, @NonNull Identity id) {
        Cursor cursor = null;
        ContentValues cv = new ContentValues();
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
        // The cursor is non-null here, because a null cursor returned above.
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
                    Cursor check = account.getNotesProvider().query(uri, new String[]{"photo_last_updated"}, null, null, null);
                    if (check != null) {
                        try {
                            if (check.moveToFirst()) {
                                long oldLastUpdated = check.getLong(0);
                                logger.debug("Deciding whether or not to invalidate cache: old:" + oldLastUpdated + " new:" + photoLastUpdated, null);
                                // The stored timestamp is read before the identity row is updated
                                // below. Reading it after the update would always see the new
                                // value and never invalidate the avatar.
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
        // Overwritten with the current time on every save, whether or not the blocked state
        // changed.
        cv.put("blocked_timestamp", Long.valueOf(System.currentTimeMillis()));
        if (id.isSetEventId()) {
            cv.put("event_id", Long.valueOf(id.getEventId()));
        }
        if (id.isSetUserId()) {
            cv.put("user_id", Integer.valueOf(id.getUserId()));
            // The messaging manager learns the blocked state only when a user id is present.
            account.getMessagingManager().setUserBlocked(id.getUserId(), id.isBlocked());
        }
        if (exists) {
            int rows_updated = account.getTimeProvider().update(ProviderContract.IdentitiesTable.CONTENT_URI, cv, "identity_id=?", new String[]{Long.toString(id.getId())});
            // Exactly one row is expected. Any other count is logged and reported, and no insert
            // follows.
            if (rows_updated != 1) {
                String error = "Update of identity didn't go as expected.  RowsUpdated is " + rows_updated;
                logger.error(error, null);
                CrashReporter.reportException(new Exception(error));
                return;
            }
            return;
        }
        // identity_id is written only on insert. On update the row is found through the where
        // clause.
        cv.put("identity_id", Long.valueOf(id.getId()));
        account.getTimeProvider().insert(ProviderContract.IdentitiesTable.CONTENT_URI, cv);
    }

    /**
     * Stores or rewrites one message with its attachments, and raises the thread's max message id.
     * Read state is updated for messages this user sent.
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
        // A stored event id of -1 means no local row was found, whether the lookup missed or the
        // ids were absent.
        boolean existingMessage = eventId != -1;
        // An existing row with stored event_id 0 is rewritten when the server now supplies a
        // positive event id. For example, stored 0 and incoming 57 means update; stored 12 means
        // no rewrite.
        boolean needsUpdate = existingMessage && message.isSetEventId() && message.getEventId() > 0 && eventId == 0;
        if (existingMessage) {
            boolean isLastRead = false;
            long sender_id = message.getSenderId();
            long my_user_id = account.getUserId();
            if (sender_id == my_user_id) {
                // The message counts as read if it and every message after the last read one were sent by this user.
                Cursor cursor2 = null;
                try {
                    try {
                        long lastRead = account.getThread().getThreadInfo(thread_id).getLastReadMessageId();
                        // If the last read id already reaches this message, there is nothing to
                        // mark.
                        if (lastRead < message_id) {
                            String[] projection = {"message_id", "sender_id"};
                            Uri.Builder builder2 = ProviderContract.ThreadsTable.CONTENT_URI.buildUpon();
                            builder2.appendPath("" + thread_id);
                            builder2.appendPath("messages");
                            Uri readUri = builder2.build();
                            // Walks messages after the last read one. It stops at the first one
                            // from another user, or marks read on reaching this message.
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
                updateReadStatus(account, thread_id, message_id, this.hasPending ? 1 : 2);
                logger.debug("updated read state of message that was sent from this client", null);
            }
            // Known messages that need no rewrite stop here, after the read-state check.
            if (!needsUpdate) {
                return result;
            }
        }
        // The ids are checked again because a missing id also yields -1 and would otherwise reach
        // the insert.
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
        if (needsUpdate) {
            account.getTimeProvider().update(ProviderContract.MessagesTable.CONTENT_URI, cv, "message_id=? AND message_thread_id=?", new String[]{String.valueOf(message.getId()), String.valueOf(message.getMessageThreadId())});
        } else {
            account.getTimeProvider().insert(ProviderContract.MessagesTable.CONTENT_URI, cv);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("max_message_id", Long.valueOf(message_id));
        String[] whereArgs = {thread_id + "", message_id + ""};
        Uri threadsUri = ProviderContract.ThreadsTable.CONTENT_URI;
        // max_message_id is only ever raised, with null treated as lowest. With a stored 40,
        // message 35 leaves it at 40 and message 45 sets it to 45.
        account.getTimeProvider().update(threadsUri, contentValues, "message_thread_id=? and (max_message_id is null or max_message_id<?)", whereArgs);
        // Set for both inserted and updated messages.
        result.hadNewMessages = true;
        // On an update, old attachment rows are dropped before reinsertion so the same attachments
        // are not stored twice. This only happens when the incoming message carries attachments.
        if (message.getAttachments() != null && !message.getAttachments().isEmpty() && needsUpdate) {
            account.getSyncStatus().delete(ProviderContract.MessageAttachmentsTable.CONTENT_URI, "message_id=? AND message_thread_id=?", new String[]{String.valueOf(message_id), String.valueOf(thread_id)});
        }
        // Shared notes are prefetched only for newly inserted messages, not when an existing one
        // is rewritten.
        boolean downloadAttachments = !needsUpdate;
        boolean hasAttachments = false;
        List<MessageAttachment> attachments = message.isSetAttachments() ? message.getAttachments() : null;
        if (attachments != null && attachments.size() != 0) {
            // Ordering is zero-based in list order: the first attachment gets 0 and the second
            // gets 1.
            int ordering = 0;
            ContentValues attachmentcv = new ContentValues();
            for (MessageAttachment attachment : attachments) {
                // The values object is reused, so clearing it keeps optional fields of the
                // previous attachment from leaking into this row.
                attachmentcv.clear();
                long message_id2 = message.getId();
                attachmentcv.put("message_id", Long.valueOf(message_id2));
                int ordering2 = ordering + 1;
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
                // Prefetch only NOTE attachments sent by another user, and only while the prefetch
                // flag is off.
                if (!Flags.DISABLE_SHARED_NOTE_PREFETCH.isEnabled() && downloadAttachments && attachment.getType() == AttachmentType.NOTE && message.isSetSenderId() && message.getSenderId() != account.getUserId()) {
                    SingleNoteShareClient client = account.getSingleNoteShareClient();
                    try {
                        client.downloadSharedNote(new EvernoteLinks.NoteLinkInfo(attachment.getGuid(), attachment.getShardId(), attachment.getNoteStoreUrl(), attachment.getUserId()), false);
                    } catch (Exception e5) {
                        // Revoked-share errors and errors that SyncService handles are swallowed.
                        // Any other error aborts after the message and this attachment row are
                        // already written.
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

    private void linkOutboundThread(@NonNull Account2 account, long thread_id, long outbound_thread_id, boolean isGroupThread) {
        // The static lock keeps concurrent links from both inserting a thread row for the same id.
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
            // Messages are moved to the real thread before the outbound thread and its
            // participants are deleted.
            reassignOutboundThread(account, outbound_thread_id, thread_id);
            removeOutboundThread(account, outbound_thread_id);
        }
    }

    /**
     * The job may run between half the delay and the full delay. For example, 60 s gives a window
     * from 30000 to 60000 ms, and the job needs a connected network.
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
}
