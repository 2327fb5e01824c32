/*
 * Runs one notebook-view request on its own thread through the owner account's message utility,
 * and logs an error when the view call reports false.
 */
package com.evernote.messaging;

import com.evernote.publicinterface.EvernoteLinks;

class NotebookViewThread extends Thread {
    final MessageAttachmentHandler.SharedItemSender owner;
    final EvernoteLinks.NoteLinkInfo request;
    final long threadId;

    NotebookViewThread(MessageAttachmentHandler.SharedItemSender owner, EvernoteLinks.NoteLinkInfo request, long threadId) {
        this.owner = owner;
        this.request = request;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        try {
            if(!owner.account.getMessageUtil().viewNotebook(owner.user, owner.context, request, threadId)) {
                MessageAttachmentHandler.LOG.error("Couldn't view notebook", null);
            }
        } finally {
            // This sits in finally so the guid leaves the owner's pending set even when
            // viewNotebook throws.
            owner.pendingGuids.remove(request.guid);
        }
    }
}
