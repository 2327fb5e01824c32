/*
 * Defers creating invitations for one notebook key until call runs. The result of the session's
 * createInvitations is returned unchanged, and its exceptions propagate to the caller.
 */
package com.evernote.ui.helper;

import app.model2.NotebookKey;

import com.evernote.ui.notebook.NotebookSharingSession;

import java.util.concurrent.Callable;

class ShareUpdateSource implements Callable {
  final NotebookSharingSession session;
  final NotebookKey notebook;

  ShareUpdateSource(NotebookSharingSession session, NotebookKey param1NotebookKey) {
    this.session = session;
    this.notebook = param1NotebookKey;
  }

  @Override
  public Object call() throws Exception {
    return session.createInvitations(this.notebook);
  }
}
