package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;

import java.lang.ref.WeakReference;
import java.util.List;

import app.image.Contact2;
import app.image.ContactType;
import logging2.Logger2;
import messagestore.MessageAttachment;
import messaging.AttachmentType;

/**
 * Loads a chat thread's {@link ThreadInfo} off the main thread: the participants (business colleagues apart from the
 * others) and the notes and notebooks shared in it, each once, in the order they were first shared. With
 * {@code outbound} the id is an outbound thread's, not yet sent: its contacts and its queued attachments are read.
 * The callback gets the info, or the exception with a null result; a cancelled task reports through onPreExecute.
 */
public class MessageThreadInfoAsyncTask extends AsyncTask<Void, Void, ThreadInfo> {
    protected static final Logger2 LOG = Logger2.forClass(MessageThreadInfoAsyncTask.class);

    private final WeakReference<Context> contextRef;
    private final Account2 account;
    private final long threadId;
    private final boolean outbound;
    private final TaskCallback callback;
    private Exception exception;

    public MessageThreadInfoAsyncTask(Context context, Account2 account, long threadId, boolean outbound,
                                      TaskCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.account = account;
        this.threadId = threadId;
        this.outbound = outbound;
        this.callback = callback;
    }

    @Override
    protected ThreadInfo doInBackground(Void... params) {
        try {
            ThreadInfo info = new ThreadInfo(threadId, outbound);
            List<MessagingRecipient> people = outbound ? loadOutboundContacts() : account.getMessageUtil().getThreadParticipants(threadId);
            boolean business = account.getInfo().isBusinessAccount();
            for (MessagingRecipient recipient : people) {
                if (business && recipient.inSameBusiness) {
                    info.businessUsers.add(recipient);
                } else {
                    info.externalPeople.add(recipient);
                }
            }
            if (outbound) {
                loadOutboundAttachments(info);
            } else {
                for (MessageAttachment attachment : account.getMessageUtil().loadAttachments(threadId)) {
                    add(info, new SectionAdapter.SectionItem(attachment.getGuid(), attachment.getTitle(), attachment.getType(),
                            attachment.getShardId(), attachment.getNoteStoreUrl(), attachment.getWebApiUrlPrefix(),
                            attachment.getUserId()));
                }
            }
            return info;
        } catch (Exception e) {
            LOG.error("Couldn't load the info of thread " + threadId, e);
            exception = e;
            return null;
        }
    }

    private static void add(ThreadInfo info, SectionAdapter.SectionItem item) {
        if (item.type == AttachmentType.NOTEBOOK) {
            info.notebooks.add(item);
        } else if (item.type == AttachmentType.NOTE) {
            info.notes.add(item);
        }
    }

    /** The contacts of an outbound thread, with what the identities table knows of each (user id, business). */
    private List<MessagingRecipient> loadOutboundContacts() throws java.io.IOException {
        List<MessagingRecipient> people = new java.util.ArrayList<>();
        try (Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT c.contact_id, c.name, c.contact_type, c.photo_url, i.identity_id, i.user_id, i.same_business"
                        + " FROM outbound_thread_contacts c LEFT JOIN identities i"
                        + " ON i.contact_id = c.contact_id AND i.contact_type = c.contact_type"
                        + " WHERE c.outbound_thread_id = ? GROUP BY c.id",
                new String[]{Long.toString(threadId)})) {
            while (cursor.moveToNext()) {
                Contact2 contact = new Contact2();
                contact.setId(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setType(cursor.isNull(2) ? null : ContactType.findByValue(cursor.getInt(2)));
                contact.setPhotoUrl(cursor.getString(3));
                MessagingRecipient recipient = new MessagingRecipient(contact);
                recipient.identityId = cursor.isNull(4) ? 0 : cursor.getLong(4);
                recipient.userId = cursor.isNull(5) ? 0 : cursor.getInt(5);
                recipient.inSameBusiness = !cursor.isNull(6) && cursor.getInt(6) == 1;
                people.add(recipient);
            }
        }
        return people;
    }

    /** The notes and notebooks queued in an outbound thread's messages, each once. */
    private void loadOutboundAttachments(ThreadInfo info) throws java.io.IOException {
        try (Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT a.guid, a.title, a.type, a.shard_id, a.user_id FROM outbound_message_attachments a"
                        + " INNER JOIN outbound_messages m ON m.id = a.outbound_message_id"
                        + " WHERE m.outbound_message_thread_id = ? GROUP BY a.guid ORDER BY MIN(a.ordering)",
                new String[]{Long.toString(threadId)})) {
            while (cursor.moveToNext()) {
                add(info, new SectionAdapter.SectionItem(cursor.getString(0), cursor.getString(1),
                        AttachmentType.findByValue(cursor.getInt(2)), cursor.getString(3), null, null, cursor.getInt(4)));
            }
        }
    }

    @Override
    protected void onCancelled(ThreadInfo result) {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    /** A result for an activity that is gone or finishing is dropped. */
    @Override
    protected void onPostExecute(ThreadInfo result) {
        Context context = contextRef.get();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            LOG.warn("onPostExecute - the screen is gone; result dropped", null);
            return;
        }
        if (callback != null) {
            callback.onPostExecute(exception, result);
        }
    }
}
