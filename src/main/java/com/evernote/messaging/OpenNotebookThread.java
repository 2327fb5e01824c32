package com.evernote.messaging;

import com.evernote.publicinterface.EvernoteLinks;

import logging2.Logger2;

/**
 * Opens a notebook shared in a chat off the main thread. The caller has put the notebook's guid in the opener's
 * openingIds; it stays there until the open attempt ends, so repeated taps meanwhile are ignored.
 */
class OpenNotebookThread extends Thread {
    protected static final Logger2 LOG = Logger2.forClass(OpenNotebookThread.class);

    private final MessageThreadAdapter.ItemOpener opener;
    private final EvernoteLinks.NoteLinkInfo notebookRef;
    private final long threadId;

    OpenNotebookThread(MessageThreadAdapter.ItemOpener opener, EvernoteLinks.NoteLinkInfo notebookRef, long threadId) {
        super("OpenNotebookThread");
        this.opener = opener;
        this.notebookRef = notebookRef;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        try {
            NotebookInfo notebook = new NotebookInfo(notebookRef.guid, notebookRef.shardId, notebookRef.url, notebookRef.userId);
            if (!opener.account.getMessagingHelper().openNotebook(opener.fragment, opener.handler, notebook, threadId)) {
                LOG.error("Couldn't view notebook", null);
            }
        } catch (Exception e) {
            LOG.error("Couldn't view notebook", e);
        } finally {
            opener.openingIds.remove(notebookRef.guid);
        }
    }
}
