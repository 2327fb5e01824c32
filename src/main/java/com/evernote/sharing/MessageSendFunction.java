/*
 * Maps a list of thread recipients to a sent message. First notifyBlockedContact unblocks the
 * contact held by blockingCheck when it is a BlockedContactException. Then the message util looks
 * up an existing or linked thread for the list, and createMessage sends the text, attachment and
 * privileges there and returns the Message2.
 */
package com.evernote.sharing;

import com.evernote.messaging.FindThreadTask;

import app.image.SharePrivilege;
import app.image.NotebookPermissionType;

import java.util.List;

class MessageSendFunction implements io.reactivex.functions.Function
{
    final MessageSender sender;
    final MessageSender.ContactException blockingCheck;
    final String text;
    final messagestore.MessageAttachment target;
    final SharePrivilege notePrivilege;
    final NotebookPermissionType notebookPrivilege;

    MessageSendFunction(MessageSender sender, MessageSender.ContactException blockingCheck, String text, messagestore.MessageAttachment target, SharePrivilege notePrivilege, NotebookPermissionType notebookPrivilege)
    {
        this.sender = sender;
        this.blockingCheck = blockingCheck;
        this.text = text;
        this.target = target;
        this.notePrivilege = notePrivilege;
        this.notebookPrivilege = notebookPrivilege;
    }

    public Object apply(Object recipients) throws Exception
    {
        List list = (List) recipients;
        MessageSender.notifyBlockedContact(this.sender, this.blockingCheck);
        // A negative threadId from the lookup makes createMessage address the recipients directly,
        // or use linkedThreadId when that is non-negative.
        FindThreadTask.ThreadLookupResult thread = this.sender.account.getMessageUtil().findThread(list);
        return MessageSender.createMessage(this.sender, list, this.text, thread.threadId, thread.linkedThreadId, this.target, this.notePrivilege, this.notebookPrivilege);
    }
}
