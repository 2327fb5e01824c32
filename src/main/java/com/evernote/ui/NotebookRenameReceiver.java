/*
 * Broadcast receiver for notebook renames. It updates the note list fragment's stored notebook
 * name and, for a matching notebook with a filter guid, its screen title, then logs the stored
 * name and filter key.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.ui.helper.NoteQueryBuilder;

class NotebookRenameReceiver extends BroadcastReceiver {
    final NoteListFragment fragment;

    NotebookRenameReceiver(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts when the fragment is resumed or still attached; a fragment that is both detached
        // and not resumed ignores the broadcast.
        if (this.fragment.isResumed() || !this.fragment.isDetached()) {
            try {
                // The new name is stored only when the renamed notebook is this list's own, its guid
                // picked as createNotebookParams picks it; the title view update also needs a match.
                if (TextUtils.equals(intent.getStringExtra("notebook_guid"), this.fragment.isLinked ? this.fragment.notebookGuid : this.fragment.notebookGuid2)) {
                    this.fragment.notebookName = intent.getStringExtra("notebook_new_name");
                }
                // Unlike the check above, this one always compares against notebookGuid2, and the
                // title refreshes only when entityHelperBase exists and has a non-empty guid.
                if (TextUtils.equals(intent.getStringExtra("notebook_guid"), this.fragment.notebookGuid2)) {
                    NoteQueryBuilder noteQueryBuilder = this.fragment.entityHelperBase;
                    if (!(noteQueryBuilder == null || TextUtils.isEmpty(noteQueryBuilder.getGuid()))) {
                        NoteListFragment noteListFragment = this.fragment;
                        noteListFragment.updateScreenTitle(noteListFragment.notebookName);
                    }
                }
                NoteListFragment.LOG.debug("ACTION_NOTEBOOK_RENAMED ,mNotebookTitle=" + this.fragment.notebookName + ",filterKey=" + (this.fragment.entityHelperBase == null ? "" : this.fragment.entityHelperBase.getGuid()), null);
            } catch (NullPointerException unused) {
                NoteListFragment.LOG.error("NoteListFragment registerNoteBookNameChangeListener error", null);
            }
        }
    }
}
