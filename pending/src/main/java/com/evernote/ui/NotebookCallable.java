/*
 * Looks up a notebook by guid through the owning task's val$a notebook helper, passing owner.val$b
 * along, and returns the result untyped.
 */
package com.evernote.ui;

import java.util.concurrent.Callable;

class NotebookCallable implements Callable {

	final NotebooksPreferenceFragment$NotebookTask owner;
	final String notebookGuid;

	NotebookCallable(NotebooksPreferenceFragment$NotebookTask owner, String notebookGuid) {
		this.owner = owner;
		this.notebookGuid = notebookGuid;
	}

	@Override
	public Object call() throws Exception {
		return owner.val$a.getNotebookHelper().queryNotebook(notebookGuid, owner.val$b);
	}
}
