package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.TException;
import com.evernote.ui.notebook.NotebookSharingSession;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import edam.ErrorCode;
import logging2.Logger2;
import messaging.AttachmentType;
import messagestore.Message2;
import messagestore.MessageAttachment;
import messagestore.MessageThreadRequest;
import app.model2.NotebookShare;
import app.image.Contact2;
import app.image.ContactType;
import app.image.NoteShareResult;
import app.image.NotebookPermissionType;
import app.image.SharePrivilege;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 logger;
    public static final long jobId;
    private static final long[] retryIntervals;
    private static final Object syncLock;
    private static final Object pendingLock;

    public static class PermissionException extends MessageAttachment {
      public int privilege = -1;
    }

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
         * True when at least one message id or thread id has been recorded. The dirty flag is not
         * considered.
         */
        public boolean hasPending() {
            return this.messageIds.size() > 0 || this.threadIds.size() > 0;
        }
    }

    /**
     * Sends the pending share for each attachment of a sent message and copies the attachments
     * into sentMessage. Rethrows errors that should be retried, leaving the privilege column set
     * so the share runs again.
     */
    private void processAttachments(@NonNull Account2 account, Message2 sentMessage, long sentMessageId, MessageThreadRequest request) throws Exception {
        Cursor cursor = null;
        try {
            Uri uri = ProviderContract.AttachmentsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(sentMessageId)).appendPath("attachments").build();
            // Column indexes read below follow this order, e.g. 5 is privilege and 6 is the row id
            // used for the update.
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
                    // A non-null privilege marks a share that has not yet gone through.
                    // Attachments with no privilege are copied as they are.
                    if (!cursor.isNull(5)) {
                        // Whether the pending share privilege is cleared from the db afterwards
                        boolean clearPrivilege = false;
                        boolean sharedWithThread;
                        try {
                            Set<Contact2> recipients;
                            // Explicit recipients take precedence. With none, the thread's
                            // participants are loaded instead.
                            if (request.getRecipients() == null || request.getRecipients().isEmpty()) {
                                recipients = loadParticipants(account, request.getMessageThreadId());
                            } else {
                                recipients = new HashSet<>(request.getRecipients());
                            }
                            // With no recipients the privilege is still cleared, so this share is
                            // dropped for good, but the attachment is still sent.
                            if (recipients == null) {
                                logger.error("Couldn't share attachment, recipients were null");
                                clearPrivilege = true;
                            } else if (attachment.getType() == AttachmentType.NOTE) {
                                // The first failure may be due to a stale guid. The guid is
                                // replaced by its updated value and the attempt is made once more.
                                boolean processed = processNoteAttachment(account, attachment);
                                if (!processed) {
                                    String updatedGuid = EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0);
                                    if (updatedGuid != null && !updatedGuid.equals(attachment.getGuid())) {
                                        attachment.setGuid(updatedGuid);
                                    }
                                    processed = processNoteAttachment(account, attachment);
                                }
                                // A note that fails both attempts is left out of the outgoing
                                // message.
                                if (!processed) {
                                    logger.warn("Removing attachment because of error");
                                    CrashReporter.reportException(new Exception("Had to strip attachment"));
                                    removeAttachment = true;
                                } else {
                                    NoteShareService noteShare = account.getSessionHelper();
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
                                    // Saving the share results locally is best effort. A failure
                                    // here does not undo the share or stop the privilege from
                                    // being cleared.
                                    try {
                                        account.getUiHelper().saveNoteShares(attachment.getGuid(), shares);
                                    } catch (Throwable th) {
                                    }
                                }
                                // Cleared even when the note was stripped, so a failed note is not
                                // shared again later.
                                clearPrivilege = true;
                            } else if (attachment.getType() == AttachmentType.NOTEBOOK) {
                                String clientNotebook = account.getNoteStoreProvider().lookupNotebookGuid(attachment.getGuid());
                                boolean existsClientNotebook;
                                NotebookSharingSession sharingSession;
                                // TextUtils.isEmpty treats both null and "" as no local notebook.
                                // The session then falls back to the attachment guid.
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
                                // The follow-up sync runs only if shareNotebook returned normally.
                                // The session is closed on both the success and the failure path.
                                try {
                                    sharingSession.shareNotebook(share);
                                    SyncService.runSync(this, new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL), "auto sync after share invite," + getClass().getName());
                                } catch (Throwable th2) {
                                    sharingSession.close();
                                    throw th2;
                                }
                                sharingSession.close();
                                clearPrivilege = true;
                            }
                        } catch (EDAMUserException eUser) {
                            logger.error("Error setting share permissions on attachment code=" + eUser.getErrorCode() + " param=" + eUser.getParameter() + ".  Will not try again.", eUser);
                            // The error is not rethrown, so the attachment is still sent. Only
                            // PERMISSION_DENIED clears the privilege; other user errors leave it
                            // set.
                            clearPrivilege = eUser.getErrorCode() == ErrorCode.PERMISSION_DENIED;
                        } catch (TException thriftError) {
                            logger.error("Error setting share permissions on attachment, will try again", thriftError);
                            throw thriftError;
                        } catch (EDAMSystemException e) {
                            logger.error("Error setting share permissions on attachment EDAMSystemException ErrorCode: " + e.getErrorCode() + "  message: " + e.getMessage(), e);
                            throw e;
                        } catch (Exception e) {
                            logger.error("Error setting share permissions on attachment, will try again", e);
                            throw e;
                        }
                        // Clears the privilege on this attachment's row only, matched by the id in
                        // column 6.
                        if (clearPrivilege) {
                            try {
                                Uri attachmentUri = ProviderContract.AttachmentsTable.CONTENT_URI.buildUpon().appendPath(Long.toString(sentMessageId)).appendPath("attachments").build();
                                ContentValues valuesNull = new ContentValues();
                                valuesNull.putNull("privilege");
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
     * Appends each participant stored for messageId to the request's recipients. Nothing is added
     * if the cursor is null.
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
                // Name and photo URL are optional. Contact id and type are always read.
                if (!participantsCursor.isNull(0)) {
                    contact.setName(participantsCursor.getString(0));
                }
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
     * Splits each pair into parallel arrays, so index i in EXTRA_THREAD_IDS and EXTRA_MESSAGE_IDS
     * refers to the same change. The pair's first value is the thread id and its second is the
     * message id.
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
     * Starts polling with an empty change set, so no specific thread or message ids are passed
     * along.
     */
    protected static void runSync(@NonNull Account2 account) {
        schedulePolling(account, null, new SyncChanges(), true);
    }

}
