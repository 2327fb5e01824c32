/*
 * An outgoing message: a copy of a Message2 plus its outbound row id, its send-attempt count and a
 * failure recipient type. From these it decides whether the message counts as pending or as
 * permanently failed.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import app.enums.RecipientType;

import messagestore.Message2;
import messagestore.MessageAttachment;

import java.util.Iterator;
import java.util.List;

public class PendingMessage extends Message2
{
    private RecipientType failType;
    public long id;

    public int sendAttemptCount;

    public PendingMessage(Message2 message, long id, int sendAttemptCount) {
        // Without a failure type the message starts as not failed (NONE).
        this(message, id, sendAttemptCount, RecipientType.NONE);
    }

    public PendingMessage(Message2 message, long id, int sendAttemptCount, @NonNull RecipientType failType) {
        // Only the id, sent time, attachments, body, thread id, sender and reshare flag are copied
        // from the source message.
        setId(message.getId());
        setSentAt(message.getSentAt());
        setAttachments(message.getAttachments());
        setBody(message.getBody());
        setMessageThreadId(message.getMessageThreadId());
        setSenderId(message.getSenderId());
        setReshareMessage(message.isReshareMessage());
        // This outbound id is a separate public field from the message id set above; toString
        // prints both.
        this.id = id;
        this.sendAttemptCount = sendAttemptCount;
        this.failType = failType;
    }

    public boolean isPending() {
        // A message counts as pending once the milliseconds elapsed since getSentAt() reach
        // MessageSyncService.jobId.
        return System.currentTimeMillis() - getSentAt() >= MessageSyncService.jobId;
    }

    public boolean isPermFailed() {
        // Permanent failure is any failure type other than NONE, or 20 or more attempts: with
        // NONE, 19 attempts is not failed and 20 is.
        return failType != RecipientType.NONE || sendAttemptCount >= 20;
    }

    @Override
    public String toString() {
        List list = getAttachments();
        // With a null attachment list the count prints as "null" and the loop below is skipped.
        StringBuilder stringbuilder = new StringBuilder(new StringBuilder("PendingMessage ").append("outboundId=").append(id).append(" {\n").append("  messageId ").append(getId()).append("  failType ").append(failType.name()).append(" body: ").append(getBody()).append("\n").append("  attachments: ").append(list != null ? Integer.valueOf(list.size()) : null).toString());
        if (list != null && list.size() > 0) {
            MessageAttachment messageattachment;
            // Each iteration appends title, guid and snippet in the body, then the update clause
            // appends the shard id.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); stringbuilder.append(" shardId: ").append(messageattachment.getShardId())) {
                messageattachment = (MessageAttachment) iterator.next();
                stringbuilder.append("    Attachment title: ").append(messageattachment.getTitle()).append(" guid: ").append(messageattachment.getGuid()).append("\n").append(" snippet: ").append(messageattachment.getSnippet());
            }

        }
        return stringbuilder.toString();
    }
}
