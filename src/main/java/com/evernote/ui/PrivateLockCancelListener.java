/*
 * Handles a click on the private-lock popup: it logs a tracking event with the notebook id,
 * dismisses the popup, then asks the lock manager to open or close the notebook lock.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.evernote.client.tracker.Tracker;
import com.obnevio.privatelock.PrivateLockManager;
import kotlin.collections.MapsKt;
import kotlin.Pair;

class PrivateLockCancelListener implements View.OnClickListener {
    final NoteListFragment fragment;
    final PopupWindow window;

    PrivateLockCancelListener(NoteListFragment fragment, PopupWindow window) {
        this.fragment = fragment;
        this.window = window;
    }

    public void onClick(View v) {
        String notebookGuid = this.fragment.entityHelperBase.getGuid();
        Pair[] pairs = new Pair[1];
        // A null guid is sent as an empty string, so the tracked map always has a notebook_id
        // value.
        if (notebookGuid == null) {
            notebookGuid = "";
        }
        pairs[0] = new Pair<>("notebook_id", notebookGuid);
        Tracker.trackEvent("privacy_lock", "click", "cancel_notebook_password", null, MapsKt.mapOf(pairs));
        this.window.dismiss();
        PrivateLockManager.INSTANCE.openCloseNoteBookLock(this.fragment.mActivity, this.fragment.notebookGuid2);
    }
}
