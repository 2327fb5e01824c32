package com.evernote.messaging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.notesoverview.AttachmentSender;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.image.Contact2;
import app.image.ContactType;
import io.reactivex.Observable;
import logging2.Logger2;
import messagestore.MessageAttachment;
import messagestore.Message2;
import messagestore.MessageThread;
import messagestore.MessageThreadChange;
import messagestore.MessageThreadInfo;
import app.enums.RecipientType;
import messaging.AttachmentType;
import messaging.MessageThreadChangeType;

/**
 * The account's work chat store: reads threads, participants and attachments from the message_*,
 * identities and outbound_* tables, and changes the local state that MessageSyncService sends.
 */
public class MessageUtil {

    protected static final Logger2 LOG = Logger2.forClass(MessageUtil.class);

    /** Columns of the identities rows that make a participant, read by {@link #readRecipient}. */
    private static final String PARTICIPANT_COLUMNS =
            "i.identity_id, i.contact_id, i.name, i.contact_type, i.user_id, i.same_business";

    protected final Account2 account;

    protected MessageUtil(Account2 account) {
        this.account = account;
    }

    public static MessageUtil forAccount(Account2 account) {
        return new MessageUtil(account);
    }

    // region sharing checks

    /** Whether the user may share an attachment in a message, with the text the share goes with. */
    public static class ShareCheck {
        public final boolean allowed;
        public final String message;

        public ShareCheck(boolean allowed, String message) {
            this.allowed = allowed;
            this.message = message;
        }
    }

    /**
     * A note may be shared when its permissions do not forbid sharing, a notebook when its restrictions do not
     * forbid sharing its notes. A failed lookup counts as not allowed.
     */
    public ShareCheck checkSharing(AttachmentType type, String guid, String text) {
        boolean allowed = false;
        try {
            if (type == AttachmentType.NOTE) {
                allowed = !com.evernote.ui.helper.NotePermissionHelper.getNotePermissions(account, guid).noShare;
            } else if (type == AttachmentType.NOTEBOOK) {
                app.image.NotebookRestrictions restrictions = account.getNoteStoreProvider().getNotebookPermissions(guid);
                allowed = restrictions == null || !restrictions.isNoShareNotes();
            }
        } catch (Exception e) {
            LOG.error("checkSharing(): could not read the permissions of " + guid, e);
        }
        return new ShareCheck(allowed, text);
    }

    /**
     * The recipients who cannot open the attachment: for a note, those it is not shared with (by user id);
     * for a notebook, whose members are not kept locally, every recipient.
     */
    public List<MessagingRecipient> getRecipientsWithoutAccess(List<MessagingRecipient> recipients, String guid,
                                                               AttachmentType type, String text) {
        Set<Integer> withAccess = new HashSet<>();
        if (type == AttachmentType.NOTE) {
            for (com.evernote.ui.helper.NoteListCursor.ShareRecipient shared : account.getUiHelper().getNoteRecipients(guid)) {
                withAccess.add(shared.userId);
            }
        }
        List<MessagingRecipient> without = new ArrayList<>();
        for (MessagingRecipient recipient : recipients) {
            if (recipient.userId <= 0 || !withAccess.contains(recipient.userId)) {
                without.add(recipient);
            }
        }
        return without;
    }

    // endregion

    // region chat screen

    /**
     * Fills recipients with the thread's participants other than the user and tells whether the user
     * may still write in it: only while the user is a participant (a removed user reads the thread only).
     */
    public boolean loadParticipants(long threadId, List<MessagingRecipient> recipients) {
        recipients.addAll(getThreadParticipants(threadId));
        try (Cursor cursor = readable().rawQuery("SELECT 1 FROM message_thread_participants mtp"
                + " INNER JOIN identities i ON i.identity_id = mtp.participant_id"
                + " WHERE mtp.message_thread_id = ? AND i.user_id = ? LIMIT 1",
                new String[]{Long.toString(threadId), selfId()})) {
            return cursor.moveToFirst();
        }
    }

    /** The people a not yet created thread is addressed to, as the recipient field stored them. */
    public ArrayList<MessagingRecipient> loadOutboundParticipants(long outboundThreadId) {
        ArrayList<MessagingRecipient> recipients = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery("SELECT contact_id, name, contact_type FROM outbound_thread_contacts"
                + " WHERE outbound_thread_id = ? ORDER BY id", new String[]{Long.toString(outboundThreadId)})) {
            while (cursor.moveToNext()) {
                Contact2 contact = new Contact2();
                contact.setId(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setType(cursor.isNull(2) ? null : ContactType.findByValue(cursor.getInt(2)));
                MessagingRecipient recipient = new MessagingRecipient(contact);
                if (contact.getType() == ContactType.EVERNOTE && contact.getId() != null) {
                    try {
                        recipient.userId = Integer.parseInt(contact.getId());
                    } catch (NumberFormatException notUserId) {
                        LOG.warn("outbound contact with a non numeric Evernote id", notUserId);
                    }
                }
                recipients.add(recipient);
            }
        }
        return recipients;
    }

    /** Whether the thread, or the outbound thread queued for it, holds any message. */
    public boolean hasMessages(long threadId, long outboundThreadId) {
        try (Cursor cursor = readable().rawQuery("SELECT (SELECT COUNT(*) FROM messages WHERE message_thread_id = ?)"
                + " + (SELECT COUNT(*) FROM outbound_messages WHERE outbound_message_thread_id = ?"
                + " OR destination_message_thread_id = ?)",
                new String[]{Long.toString(threadId), Long.toString(outboundThreadId), Long.toString(threadId)})) {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        }
    }

    /**
     * The thread's row: name, snippet, last message, group flag, and how far the user read and deleted
     * (the local marks count when they are further than the synced ones). Null for no such thread.
     */
    public MessageThreadInfo getThreadInfo(long threadId) {
        if (threadId < 0) {
            return null;
        }
        try (Cursor cursor = readable().rawQuery("SELECT message_thread_id, name, snippet, max_message_id, group_thread,"
                + " event_id, last_read_message_id, local_last_read_message_id, max_deleted_message_id,"
                + " local_max_deleted_message_id FROM message_threads WHERE message_thread_id = ?",
                new String[]{Long.toString(threadId)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MessageThread thread = new MessageThread();
            thread.setId(cursor.getLong(0));
            thread.setName(cursor.getString(1));
            thread.setSnippet(cursor.getString(2));
            thread.setThreadMaxMessageId(cursor.getLong(3));
            thread.setGroupThread(cursor.getInt(4) != 0);
            MessageThreadInfo info = new MessageThreadInfo();
            info.setMessageThread(thread);
            info.setEventId(cursor.getLong(5));
            info.setLastReadMessageId(Math.max(cursor.getLong(6), cursor.getLong(7)));
            info.setMaxDeletedMessageId(Math.max(cursor.getLong(8), cursor.getLong(9)));
            return info;
        }
    }

    /**
     * The thread's messages past its deleted mark and its changes (renames, people added or removed),
     * oldest first. The attachments of the messages are added to attachments; the senders who are no
     * longer participants are added to formerParticipants, so their names can still be shown.
     */
    public ArrayList<MessageItem> getMessages(long threadId, Set<MessageAttachment> attachments,
                                              Set<MessagingRecipient> formerParticipants) {
        ArrayList<MessageItem> items = new ArrayList<>();
        if (threadId < 0) {
            return items;
        }
        String thread = Long.toString(threadId);
        MessageThreadInfo info = getThreadInfo(threadId);
        String deletedMark = Long.toString(info == null ? 0L : info.getMaxDeletedMessageId());

        HashMap<Long, Message2> byId = new HashMap<>();
        try (Cursor cursor = readable().rawQuery("SELECT message_id, sender_id, sent_at, message_body, reshare_message, event_id"
                + " FROM messages WHERE message_thread_id = ? AND message_id > ? ORDER BY sent_at, message_id",
                new String[]{thread, deletedMark})) {
            while (cursor.moveToNext()) {
                Message2 message = new Message2();
                message.setId(cursor.getLong(0));
                message.setMessageThreadId(threadId);
                message.setSenderId(cursor.getInt(1));
                message.setSentAt(cursor.getLong(2));
                message.setBody(cursor.getString(3));
                message.setReshareMessage(cursor.getInt(4) != 0);
                byId.put(message.getId(), message);
                items.add(new MessageItem(message));
            }
        }
        try (Cursor cursor = readable().rawQuery("SELECT message_id, guid, type, title, snippet, user_id, shard_id,"
                + " note_store_url, web_prefix_url FROM message_attachments WHERE message_thread_id = ? AND message_id > ?"
                + " ORDER BY message_id, ordering", new String[]{thread, deletedMark})) {
            while (cursor.moveToNext()) {
                Message2 message = byId.get(cursor.getLong(0));
                if (message == null) {
                    continue;
                }
                MessageAttachment attachment = new MessageAttachment();
                attachment.setGuid(cursor.getString(1));
                attachment.setType(AttachmentType.findByValue(cursor.getInt(2)));
                attachment.setTitle(cursor.getString(3));
                attachment.setSnippet(cursor.getString(4));
                attachment.setUserId(cursor.getInt(5));
                attachment.setShardId(cursor.getString(6));
                attachment.setNoteStoreUrl(cursor.getString(7));
                attachment.setWebApiUrlPrefix(cursor.getString(8));
                message.addToAttachments(attachment);
                attachments.add(attachment);
            }
        }
        ArrayList<MessageItem> changes = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery("SELECT id, change_type, changed_by_user_id, changed_at, event_id, string_value"
                + " FROM message_thread_changes WHERE message_thread_id = ? ORDER BY changed_at, id", new String[]{thread})) {
            while (cursor.moveToNext()) {
                MessageThreadChange change = new MessageThreadChange();
                change.setId(cursor.getLong(0));
                change.setMessageThreadId(threadId);
                change.setChangeType(MessageThreadChangeType.findByValue(cursor.getInt(1)));
                change.setChangedByUserId(cursor.getInt(2));
                change.setChangedAt(cursor.getLong(3));
                change.setEventId(cursor.getLong(4));
                change.setStringValue(cursor.getString(5));
                changes.add(new MessageItem(change));
            }
        }
        if (!changes.isEmpty()) {
            items.addAll(changes);
            Collections.sort(items, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        }
        try (Cursor cursor = readable().rawQuery("SELECT DISTINCT " + PARTICIPANT_COLUMNS
                + " FROM messages m INNER JOIN identities i ON i.user_id = m.sender_id"
                + " WHERE m.message_thread_id = ? AND i.identity_id NOT IN (SELECT participant_id"
                + " FROM message_thread_participants WHERE message_thread_id = m.message_thread_id)", new String[]{thread})) {
            while (cursor.moveToNext()) {
                formerParticipants.add(readRecipient(cursor, 0));
            }
        }
        return items;
    }

    /**
     * The user's messages still queued for the thread (by its outbound thread before the thread exists,
     * or addressed to it since), oldest first, each with its send attempts and failure; their attachments
     * are added to attachments.
     */
    public ArrayList<com.evernote.client.PendingMessage> getOutboundMessages(long outboundThreadId, long threadId,
                                                         Set<MessageAttachment> attachments) {
        ArrayList<com.evernote.client.PendingMessage> pending = new ArrayList<>();
        if (outboundThreadId < 0 && threadId < 0) {
            return pending;
        }
        try (Cursor cursor = readable().rawQuery("SELECT id, sent_at, message_body, send_attempt_count, fail_type,"
                + " reshare_message, destination_message_thread_id FROM outbound_messages"
                + " WHERE outbound_message_thread_id = ? OR destination_message_thread_id = ? ORDER BY sent_at, id",
                new String[]{Long.toString(outboundThreadId), Long.toString(threadId)})) {
            while (cursor.moveToNext()) {
                long outboundId = cursor.getLong(0);
                Message2 message = new Message2();
                message.setId(-1L);
                message.setSenderId(account.getUserId());
                message.setSentAt(cursor.getLong(1));
                message.setBody(cursor.getString(2));
                message.setReshareMessage(cursor.getInt(5) != 0);
                message.setMessageThreadId(cursor.isNull(6) ? threadId : cursor.getLong(6));
                try (Cursor attachmentCursor = readable().rawQuery("SELECT guid, type, title, snippet, user_id, shard_id"
                        + " FROM outbound_message_attachments WHERE outbound_message_id = ? ORDER BY ordering",
                        new String[]{Long.toString(outboundId)})) {
                    while (attachmentCursor.moveToNext()) {
                        MessageAttachment attachment = new MessageAttachment();
                        attachment.setGuid(attachmentCursor.getString(0));
                        attachment.setType(AttachmentType.findByValue(attachmentCursor.getInt(1)));
                        attachment.setTitle(attachmentCursor.getString(2));
                        attachment.setSnippet(attachmentCursor.getString(3));
                        attachment.setUserId(attachmentCursor.getInt(4));
                        attachment.setShardId(attachmentCursor.getString(5));
                        message.addToAttachments(attachment);
                        attachments.add(attachment);
                    }
                }
                RecipientType failType = RecipientType.findByValue(cursor.getInt(4));
                pending.add(new com.evernote.client.PendingMessage(message, outboundId, cursor.getInt(3),
                        failType == null ? RecipientType.NONE : failType));
            }
        }
        return pending;
    }

    /** The items as the chat shows them: under one time stamp while the account's helper keeps them together. */
    public List<MessageGroup> buildChatItems(List<MessageItem> items) {
        List<MessageGroup> groups = new ArrayList<>();
        MessageItem last = null;
        MessageGroup group = null;
        MessagingHelper helper = account.getMessagingHelper();
        for (MessageItem item : items) {
            if (group == null || helper.startsNewGroup(last, item)) {
                group = new MessageGroup(item.getTimestamp());
                groups.add(group);
            }
            group.items.add(item);
            last = item;
        }
        return groups;
    }

    /** Whether someone else shared a note or notebook with the user in the thread. */
    public boolean isSharedWithMe(long threadId) {
        try (Cursor cursor = readable().rawQuery("SELECT 1 FROM message_attachments a INNER JOIN messages m"
                + " ON m.message_id = a.message_id AND m.message_thread_id = a.message_thread_id"
                + " WHERE a.message_thread_id = ? AND m.sender_id != ? LIMIT 1",
                new String[]{Long.toString(threadId), selfId()})) {
            return cursor.moveToFirst();
        }
    }

    // endregion

    private SQLiteDatabase readable() {
        return helper().getReadableDatabase();
    }

    private SQLiteDatabase writable() {
        return helper().getWritableDatabase();
    }

    /** The account's database; an account that was logged out has none left to open. */
    private android.database.sqlite.SQLiteOpenHelper helper() {
        try {
            return account.getDatabase();
        } catch (java.io.IOException e) {
            throw new android.database.SQLException("No database for the account", e);
        }
    }

    private String selfId() {
        return Integer.toString(account.getUserId());
    }

    // region thread lists

    /** The unblocked threads, newest first; with a search text, those whose name, messages or attachments hold it. */
    public List<ThreadSummary> getThreads(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            List<ThreadSummary> threads = readSummaries(MessageThreadQueries.UNBLOCKED_THREADS_QUERY, new String[0]);
            threads.addAll(readOutboundSummaries());
            Collections.sort(threads, (a, b) -> Long.compare(b.sentAt, a.sentAt));
            return threads;
        }
        LinkedHashMap<Long, ThreadSummary> found = new LinkedHashMap<>();
        for (String query : new String[]{MessageThreadQueries.THREADS_BY_NAME_QUERY,
                MessageThreadQueries.THREADS_BY_MESSAGE_TEXT_QUERY, MessageThreadQueries.THREADS_BY_ATTACHMENT_TEXT_QUERY}) {
            String sql = query.replace("'%%FILTERTEXT%%'", "?");
            int count = (sql.length() - sql.replace("?", "").length());
            String[] args = new String[count];
            java.util.Arrays.fill(args, "%" + searchText + "%");
            for (ThreadSummary summary : readSummaries(sql, args)) {
                if (!found.containsKey(summary.threadId)) {
                    found.put(summary.threadId, summary);
                }
            }
        }
        List<ThreadSummary> threads = new ArrayList<>(found.values());
        Collections.sort(threads, (a, b) -> Long.compare(b.sentAt, a.sentAt));
        return threads;
    }

    /**
     * The threads queued here that the service has not created yet: their latest message, named after the people
     * they go to; marked selected and not visible, so that opening one takes the outbound thread's id.
     */
    private List<ThreadSummary> readOutboundSummaries() {
        List<ThreadSummary> threads = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery("SELECT om.outbound_message_thread_id, om.message_body, MAX(om.sent_at)"
                + " FROM outbound_messages om INNER JOIN outbound_message_threads omt ON omt.id = om.outbound_message_thread_id"
                + " WHERE om.destination_message_thread_id IS NULL GROUP BY om.outbound_message_thread_id", new String[0])) {
            while (cursor.moveToNext()) {
                ThreadSummary summary = new ThreadSummary();
                summary.threadId = cursor.getLong(0);
                summary.messageBody = cursor.getString(1);
                summary.sentAt = cursor.getLong(2);
                summary.fromSelf = true;
                List<String> names = new ArrayList<>();
                for (MessagingRecipient recipient : loadOutboundParticipants(summary.threadId)) {
                    names.add(TextUtils.isEmpty(recipient.contact.getName()) ? recipient.contact.getId() : recipient.contact.getName());
                }
                summary.participantCount = names.size();
                summary.threadName = TextUtils.join(", ", names);
                summary.selected = true;
                summary.visible = false;
                threads.add(summary);
            }
        }
        return threads;
    }

    /** The threads whose other participants are all blocked. */
    public List<ThreadSummary> getBlockedThreads() {
        return readSummaries(MessageThreadQueries.BLOCKED_THREADS_QUERY, new String[0]);
    }

    /** The unblocked threads in which the note or notebook (contextType is its AttachmentType value) was shared. */
    public List<ThreadSummary> getSuggestedThreads(int contextType, String guid) {
        String sql = MessageThreadQueries.THREAD_SUMMARY_QUERY_TEMPLATE
                .replace("%IN_OR_NOT_IN%", "NOT IN")
                .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN (SELECT message_thread_id FROM message_attachments WHERE guid=? AND type=?)")
                .replace("%FROM_APPEND%", "").replace("%HAVING%", "").replace("%SELECT_APPEND%", "")
                + " ORDER BY max_unblocked_unread_message_id DESC";
        return readSummaries(sql, new String[]{guid, Integer.toString(contextType)});
    }

    /** Threads the user deleted (every message at or below the deleted mark) are left out. */
    private List<ThreadSummary> readSummaries(String sql, String[] args) {
        HashMap<Long, Integer> participantCounts = new HashMap<>();
        for (java.util.Map.Entry<Long, List<MessagingRecipient>> entry : getThreadParticipants().entrySet()) {
            participantCounts.put(entry.getKey(), entry.getValue().size());
        }
        int self = account.getUserId();
        List<ThreadSummary> threads = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ThreadSummary summary = new ThreadSummary();
                summary.threadId = cursor.getLong(0);
                summary.messageBody = cursor.getString(1);
                summary.maxMessageId = cursor.getLong(2);
                summary.lastReadMessageId = Math.max(cursor.getLong(3), cursor.getLong(6));
                summary.fromSelf = !cursor.isNull(4) && cursor.getInt(4) == self;
                summary.sentAt = cursor.getLong(5);
                summary.maxDeletedMessageId = Math.max(cursor.getLong(7), cursor.getLong(8));
                summary.threadName = cursor.getString(9);
                summary.changeType = cursor.isNull(10) ? null : MessageThreadChangeType.findByValue(cursor.getInt(10));
                summary.changeValue = cursor.getString(11);
                summary.unread = !summary.fromSelf && summary.maxMessageId > summary.lastReadMessageId;
                Integer count = participantCounts.get(summary.threadId);
                summary.participantCount = count == null ? 0 : count;
                if (summary.maxDeletedMessageId > 0 && summary.maxDeletedMessageId >= summary.maxMessageId) {
                    continue;
                }
                threads.add(summary);
            }
        }
        return threads;
    }

    // endregion

    // region participants

    /** The participants other than the user, by thread id. */
    public HashMap<Long, List<MessagingRecipient>> getThreadParticipants() {
        HashMap<Long, List<MessagingRecipient>> participants = new HashMap<>();
        try (Cursor cursor = readable().rawQuery("SELECT mtp.message_thread_id, " + PARTICIPANT_COLUMNS
                + " FROM message_thread_participants mtp INNER JOIN identities i ON i.identity_id = mtp.participant_id"
                + " WHERE i.user_id IS NULL OR i.user_id != ?", new String[]{selfId()})) {
            while (cursor.moveToNext()) {
                long threadId = cursor.getLong(0);
                List<MessagingRecipient> list = participants.get(threadId);
                if (list == null) {
                    list = new ArrayList<>();
                    participants.put(threadId, list);
                }
                list.add(readRecipient(cursor, 1));
            }
        }
        return participants;
    }

    /** The participants of one thread other than the user. */
    public List<MessagingRecipient> getThreadParticipants(long threadId) {
        List<MessagingRecipient> participants = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery("SELECT " + PARTICIPANT_COLUMNS
                + " FROM message_thread_participants mtp INNER JOIN identities i ON i.identity_id = mtp.participant_id"
                + " WHERE mtp.message_thread_id = ? AND (i.user_id IS NULL OR i.user_id != ?)",
                new String[]{Long.toString(threadId), selfId()})) {
            while (cursor.moveToNext()) {
                participants.add(readRecipient(cursor, 0));
            }
        }
        return participants;
    }

    private static MessagingRecipient readRecipient(Cursor cursor, int first) {
        Contact2 contact = new Contact2();
        contact.setId(cursor.getString(first + 1));
        contact.setName(cursor.getString(first + 2));
        contact.setType(cursor.isNull(first + 3) ? null : ContactType.findByValue(cursor.getInt(first + 3)));
        MessagingRecipient recipient = new MessagingRecipient(contact);
        recipient.identityId = cursor.getLong(first);
        recipient.userId = cursor.getInt(first + 4);
        recipient.inSameBusiness = cursor.getInt(first + 5) == 1;
        return recipient;
    }

    /**
     * The query behind messagethreads/#/participants: the thread's participants' identities rows, one
     * ? for the thread id; with removed true, the identities that wrote in the thread but are no
     * longer participants. It ends in a WHERE clause, so callers may append " and ...".
     */
    public String buildParticipantsQuery(boolean removed) {
        if (!removed) {
            return "SELECT identities.* FROM message_thread_participants INNER JOIN identities"
                    + " ON identities.identity_id = message_thread_participants.participant_id"
                    + " WHERE message_thread_participants.message_thread_id=?";
        }
        return "SELECT DISTINCT identities.* FROM messages INNER JOIN identities ON identities.user_id = messages.sender_id"
                + " WHERE messages.message_thread_id=? AND identities.identity_id NOT IN"
                + " (SELECT participant_id FROM message_thread_participants"
                + " WHERE message_thread_participants.message_thread_id = messages.message_thread_id)";
    }

    /** Contacts for the recipients picked in a recipient field. */
    public List<Contact2> getContactsFromRecipients(List<RecipientItem> recipients) {
        List<Contact2> contacts = new ArrayList<>(recipients.size());
        for (RecipientItem item : recipients) {
            Contact2 contact = new Contact2();
            contact.setName(item.mName);
            contact.setId(item.mContactId);
            contact.setType(item.mContactType);
            contacts.add(contact);
        }
        return contacts;
    }

    // endregion

    // region thread lookup

    /** Where a chat with one contact goes: its thread, else its outbound thread (-1 when none). */
    public static class ThreadLookup {
        public long threadId = -1;
        public long outboundThreadId = -1;
    }

    public ThreadLookup findThreadForContact(Contact2 contact) {
        List<MessagingRecipient> recipients = new ArrayList<>();
        recipients.add(new MessagingRecipient(contact));
        FindThreadTask.ThreadLookupResult result = findThread(recipients);
        ThreadLookup lookup = new ThreadLookup();
        lookup.threadId = result.threadId;
        lookup.outboundThreadId = result.linkedThreadId;
        return lookup;
    }

    /**
     * The thread whose other participants are exactly the recipients (-1 when none), and the
     * outbound thread, not yet sent, with exactly these contacts (-1 when none).
     */
    public FindThreadTask.ThreadLookupResult findThread(List<MessagingRecipient> recipients) {
        long threadId = -1;
        for (java.util.Map.Entry<Long, List<MessagingRecipient>> entry : getThreadParticipants().entrySet()) {
            if (sameParticipants(entry.getValue(), recipients)) {
                threadId = entry.getKey();
                break;
            }
        }
        HashMap<Long, List<MessagingRecipient>> outbound = new HashMap<>();
        try (Cursor cursor = readable().rawQuery(
                "SELECT outbound_thread_id, contact_id, name, contact_type FROM outbound_thread_contacts", null)) {
            while (cursor.moveToNext()) {
                Contact2 contact = new Contact2();
                contact.setId(cursor.getString(1));
                contact.setName(cursor.getString(2));
                contact.setType(cursor.isNull(3) ? null : ContactType.findByValue(cursor.getInt(3)));
                List<MessagingRecipient> list = outbound.get(cursor.getLong(0));
                if (list == null) {
                    list = new ArrayList<>();
                    outbound.put(cursor.getLong(0), list);
                }
                list.add(new MessagingRecipient(contact));
            }
        }
        long outboundThreadId = -1;
        for (java.util.Map.Entry<Long, List<MessagingRecipient>> entry : outbound.entrySet()) {
            if (sameParticipants(entry.getValue(), recipients)) {
                outboundThreadId = entry.getKey();
                break;
            }
        }
        return new FindThreadTask.ThreadLookupResult(threadId, outboundThreadId, recipients);
    }

    /** A recipient matches a participant by identity id when it has one, else by contact type and id. */
    private static boolean sameParticipants(List<MessagingRecipient> participants, List<MessagingRecipient> recipients) {
        if (participants.size() != recipients.size()) {
            return false;
        }
        Set<String> keys = new HashSet<>();
        for (MessagingRecipient participant : participants) {
            keys.add(contactKey(participant.contact));
            if (participant.identityId != 0) {
                keys.add(Long.toString(participant.identityId));
            }
        }
        for (MessagingRecipient recipient : recipients) {
            String key = recipient.identityId != 0 ? Long.toString(recipient.identityId) : contactKey(recipient.contact);
            if (!keys.contains(key)) {
                return false;
            }
        }
        return true;
    }

    private static String contactKey(Contact2 contact) {
        return (contact.getType() == null ? "" : contact.getType().getValue()) + "_" + contact.getId();
    }

    // endregion

    // region outbound messages

    /**
     * Moves the messages of a failed outbound thread to another thread (toOutbound: an outbound
     * thread) with their failure cleared, so that they are sent again; the failed outbound thread is
     * removed. Returns whether any message moved.
     */
    public boolean moveOutboundMessages(long fromOutboundThreadId, long toThreadId, boolean toOutbound) {
        SQLiteDatabase db = writable();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (toOutbound) {
                values.put("outbound_message_thread_id", toThreadId);
            } else {
                values.putNull("outbound_message_thread_id");
                values.put("destination_message_thread_id", toThreadId);
            }
            values.put("fail_type", 0);
            values.put("send_attempt_count", 0);
            String[] args = {Long.toString(fromOutboundThreadId)};
            int moved = db.update("outbound_messages", values, "outbound_message_thread_id=?", args);
            if (moved > 0) {
                db.delete("outbound_thread_contacts", "outbound_thread_id=?", args);
                db.delete("outbound_message_threads", "id=?", args);
            }
            db.setTransactionSuccessful();
            return moved > 0;
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the contacts of an outbound thread and clears its failure, so its messages are sent again. */
    public boolean updateContacts(List<Contact2> contacts, long outboundThreadId) {
        SQLiteDatabase db = writable();
        String[] args = {Long.toString(outboundThreadId)};
        db.beginTransaction();
        try {
            db.delete("outbound_thread_contacts", "outbound_thread_id=?", args);
            for (Contact2 contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("outbound_thread_id", outboundThreadId);
                values.put("contact_id", contact.getId());
                values.put("name", contact.getName());
                if (contact.getType() != null) {
                    values.put("contact_type", contact.getType().getValue());
                }
                values.put("photo_url", contact.getPhotoUrl());
                values.put("fail_type", 0);
                if (db.insert("outbound_thread_contacts", null, values) < 0) {
                    return false;
                }
            }
            ContentValues cleared = new ContentValues();
            cleared.put("fail_type", 0);
            db.update("outbound_message_threads", cleared, "id=?", args);
            cleared.put("send_attempt_count", 0);
            db.update("outbound_messages", cleared, "outbound_message_thread_id=?", args);
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Drops the attachments of the reshare messages queued for a thread; the reshare sends the thread's own. */
    public void deleteAttachments(Context context, long threadId) {
        writable().delete("outbound_message_attachments", "outbound_message_id IN (SELECT id FROM outbound_messages"
                + " WHERE destination_message_thread_id=? AND reshare_message=1)", new String[]{Long.toString(threadId)});
    }

    /** The notes and notebooks shared in a thread, each once, as attachments to send again. */
    public List<MessageAttachment> loadAttachments(long threadId) {
        List<MessageAttachment> attachments = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery("SELECT guid, type, title, snippet, user_id, shard_id, note_store_url,"
                + " web_prefix_url FROM message_attachments WHERE message_thread_id=? GROUP BY guid ORDER BY MIN(ordering)",
                new String[]{Long.toString(threadId)})) {
            while (cursor.moveToNext()) {
                MessageAttachment attachment = new MessageAttachment();
                attachment.setGuid(cursor.getString(0));
                attachment.setType(AttachmentType.findByValue(cursor.getInt(1)));
                attachment.setTitle(cursor.getString(2));
                attachment.setSnippet(cursor.getString(3));
                attachment.setUserId(cursor.getInt(4));
                attachment.setShardId(cursor.getString(5));
                attachment.setNoteStoreUrl(cursor.getString(6));
                attachment.setWebApiUrlPrefix(cursor.getString(7));
                attachments.add(attachment);
            }
        }
        return attachments;
    }

    /** The identities a thread's content is reshared to. */
    public List<Long> loadDestinationIdentityIds(long threadId) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery("SELECT identity_id FROM outbound_reshare_recipients"
                + " WHERE thread_id=? AND identity_id IS NOT NULL", new String[]{Long.toString(threadId)})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }

    /** Once a reshare went out, its recipients are done with. */
    public void resetSendState(long threadId) {
        writable().delete("outbound_reshare_recipients", "thread_id=?", new String[]{Long.toString(threadId)});
    }

    // endregion

    // region attachments

    /** Fills where a shared note or notebook lives from the chat that shared it, else from the account's data. */
    public void populateAttachment(MessageAttachment attachment, String guid) {
        try (Cursor cursor = readable().rawQuery("SELECT shard_id, user_id, note_store_url, web_prefix_url"
                + " FROM message_attachments WHERE guid=? ORDER BY message_id DESC LIMIT 1", new String[]{guid})) {
            if (cursor.moveToFirst()) {
                fill(attachment, cursor);
                return;
            }
        }
        if (attachment.getType() == AttachmentType.NOTEBOOK) {
            fillNotebookAttachment(attachment, guid);
        } else {
            fillNoteAttachment(attachment, guid);
        }
    }

    /** Where a note to attach lives: its shared notebook's owner and shard, or the user's own. */
    public void fillNoteAttachment(MessageAttachment attachment, String noteGuid) {
        try (Cursor cursor = readable().rawQuery("SELECT rn.shard_id, rn.user_id, rn.notestore_url, rn.web_prefix_url"
                + " FROM linked_notes ln INNER JOIN remote_notebooks rn ON rn.guid = ln.linked_notebook_guid"
                + " WHERE ln.guid=? LIMIT 1", new String[]{noteGuid})) {
            if (cursor.moveToFirst()) {
                fill(attachment, cursor);
                return;
            }
        }
        fillOwn(attachment);
    }

    /** Where a notebook to attach lives: the shared notebook's owner and shard, or the user's own. */
    public void fillNotebookAttachment(MessageAttachment attachment, String notebookGuid) {
        try (Cursor cursor = readable().rawQuery("SELECT shard_id, user_id, notestore_url, web_prefix_url"
                + " FROM remote_notebooks WHERE notebook_guid=? LIMIT 1", new String[]{notebookGuid})) {
            if (cursor.moveToFirst()) {
                fill(attachment, cursor);
                return;
            }
        }
        fillOwn(attachment);
    }

    /** The guid of the shared notebook a share key opens, as the account's shared notebooks know it; null when unknown. */
    public String lookupNotebookKey(String shareKey) {
        try (Cursor cursor = readable().rawQuery("SELECT notebook_guid FROM remote_notebooks WHERE share_key=?"
                + " AND notebook_guid IS NOT NULL LIMIT 1", new String[]{shareKey})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static void fill(MessageAttachment attachment, Cursor cursor) {
        attachment.setShardId(cursor.getString(0));
        if (!cursor.isNull(1)) {
            attachment.setUserId(cursor.getInt(1));
        }
        attachment.setNoteStoreUrl(cursor.getString(2));
        attachment.setWebApiUrlPrefix(cursor.getString(3));
    }

    private void fillOwn(MessageAttachment attachment) {
        AccountInfo2 info = account.getAccountInfo();
        attachment.setShardId(info.getShardId());
        attachment.setUserId(account.getUserId());
        attachment.setNoteStoreUrl(info.getNoteStoreUrl());
        attachment.setWebApiUrlPrefix(info.getWebPrefixUrl());
    }

    // endregion

    // region shared with me

    /**
     * The notes and notebooks others shared with the user, each with its latest share, filtered by
     * title text, sender (-1: any) and type (null: any); newest share first, oldest with order.reverse.
     */
    public List<SharedWithMeItem> getSharedWithMeThreads(String filterText, MessageAttachmentGroupOrder order, int senderId, AttachmentType type) {
        StringBuilder sql = new StringBuilder("SELECT a.guid, a.title, a.note_store_url, a.web_prefix_url, a.shard_id,"
                + " a.user_id, a.message_thread_id, i.name, i.contact_id, i.photo_url, i.contact_type, MAX(m.sent_at),"
                + " CASE a.type WHEN " + AttachmentType.NOTEBOOK.getValue()
                + " THEN EXISTS (SELECT 1 FROM remote_notebooks WHERE remote_notebooks.notebook_guid = a.guid)"
                + " ELSE EXISTS (SELECT 1 FROM linked_notes WHERE linked_notes.guid = a.guid) END, a.type"
                + " FROM message_attachments a INNER JOIN messages m ON m.message_id = a.message_id"
                + " LEFT JOIN identities i ON i.user_id = m.sender_id WHERE m.sender_id != ?");
        List<String> args = new ArrayList<>();
        args.add(selfId());
        if (!TextUtils.isEmpty(filterText)) {
            sql.append(" AND a.title LIKE ?");
            args.add("%" + filterText + "%");
        }
        if (senderId != -1) {
            sql.append(" AND m.sender_id = ?");
            args.add(Integer.toString(senderId));
        }
        if (type != null) {
            sql.append(" AND a.type = ?");
            args.add(Integer.toString(type.getValue()));
        }
        sql.append(" GROUP BY a.guid ORDER BY MAX(m.sent_at) ").append(order.getReverse() ? "ASC" : "DESC");
        List<SharedWithMeItem> items = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                AttachmentType itemType = AttachmentType.findByValue(cursor.getInt(13));
                if (itemType == null) {
                    continue;
                }
                items.add(new SharedWithMeItem(cursor.getString(0), cursor.getString(1) == null ? "" : cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getLong(6),
                        cursor.getString(7), cursor.getString(8), cursor.getString(9),
                        cursor.isNull(10) ? null : ContactType.findByValue(cursor.getInt(10)),
                        cursor.getLong(11), cursor.getInt(12) == 1, itemType));
            }
        }
        return items;
    }

    /** The people who shared notes or notebooks with the user, latest sharer first. */
    public Observable<AttachmentSender> attachmentSenders() {
        return Observable.defer(() -> Observable.fromIterable(querySenders(-1)));
    }

    /** The first limit of {@link #attachmentSenders()}. */
    public Observable<AttachmentSender> attachmentSendersWithLimit(int limit) {
        return Observable.defer(() -> Observable.fromIterable(querySenders(limit)));
    }

    private List<AttachmentSender> querySenders(int limit) {
        List<String> args = new ArrayList<>();
        args.add(selfId());
        String sql = "SELECT m.sender_id, i.photo_url, i.name, MAX(m.sent_at) FROM message_attachments a"
                + " INNER JOIN messages m ON m.message_id = a.message_id LEFT JOIN identities i ON i.user_id = m.sender_id"
                + " WHERE m.sender_id != ? GROUP BY m.sender_id ORDER BY MAX(m.sent_at) DESC";
        if (limit >= 0) {
            sql += " LIMIT ?";
            args.add(Integer.toString(limit));
        }
        List<AttachmentSender> senders = new ArrayList<>();
        try (Cursor cursor = readable().rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                senders.add(new AttachmentSender(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        return senders;
    }

    // endregion

    /** The time read and view marks are stamped with. */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public enum NameFormat {
        FULL
    }

    /** A person's name as shown in the given format; an empty string for none. */
    public static String formatName(String name, NameFormat format) {
        return name == null ? "" : name.trim();
    }

    /** Names joined for a sentence: "A, B and C" (name_list); a single name alone. */
    public static String formatNames(Context context, List<String> names) {
        if (names == null || names.isEmpty()) {
            return "";
        }
        if (names.size() == 1) {
            return names.get(0);
        }
        String leadingNames = TextUtils.join(", ", names.subList(0, names.size() - 1));
        return context.getString(com.obnevio.R.string.name_list, leadingNames, names.get(names.size() - 1));
    }

    /** A chat message waiting to be sent: the thread it goes to (or its outbound thread) and when it was written. */
    public static class PendingMessage {
        public final long threadId;
        public final long timestamp;
        public final boolean isExistingThread;

        public PendingMessage(long threadId, long timestamp, boolean isExistingThread) {
            this.threadId = threadId;
            this.timestamp = timestamp;
            this.isExistingThread = isExistingThread;
        }
    }

    /**
     * Deletes a chat for the user: a thread is marked deleted up to its last message and the mark is
     * sent to the server; an outbound thread not yet sent is removed with its messages.
     */
    public static class DeleteThreadTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final Account2 account;
        private final long threadId;
        private final boolean outbound;

        public DeleteThreadTask(Context context, Account2 account, long threadId, boolean outbound) {
            this.context = context.getApplicationContext();
            this.account = account;
            this.threadId = threadId;
            this.outbound = outbound;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String[] args = {Long.toString(threadId)};
                if (outbound) {
                    SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                    db.beginTransaction();
                    try {
                        db.delete("outbound_message_attachments",
                                "outbound_message_id IN (SELECT id FROM outbound_messages WHERE outbound_message_thread_id=?)", args);
                        db.delete("outbound_messages", "outbound_message_thread_id=?", args);
                        db.delete("outbound_thread_contacts", "outbound_thread_id=?", args);
                        db.delete("outbound_message_threads", "id=?", args);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    context.getContentResolver().notifyChange(ProviderContract.OutboundThreads.CONTENT_URI, null);
                    return true;
                }
                ContentValues values = new ContentValues();
                long maxMessageId = 0;
                try (Cursor cursor = account.getDatabase().getReadableDatabase().rawQuery(
                        "SELECT max_message_id FROM message_threads WHERE message_thread_id=?", args)) {
                    if (cursor.moveToFirst()) {
                        maxMessageId = cursor.getLong(0);
                    }
                }
                values.put("local_max_deleted_message_id", maxMessageId);
                int count = account.getTimeProvider().update(ProviderContract.MessageThreads.CONTENT_URI, values,
                        "message_thread_id=?", args);
                MessageSyncService.startAction(account, "com.evernote.client.MessageStoreSyncService.SEND_THREAD_UPDATES_ACTION", null);
                return count > 0;
            } catch (Exception e) {
                LOG.error("Couldn't delete thread " + threadId, e);
                return false;
            }
        }
    }
}
