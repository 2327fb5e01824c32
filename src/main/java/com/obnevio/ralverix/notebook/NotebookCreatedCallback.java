/*
 * No-argument Kotlin callback that moves notebook creation results onto the UI thread. It wraps
 * the fragment, guid and name in a NotebookCreatedBroadcaster, posts it through the activity's
 * runOnUiThread, and returns Unit.
 */
package com.obnevio.ralverix.notebook;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;

import kotlin.jvm.functions.Function0;

public final class NotebookCreatedCallback implements Function0 {
    public final RalveRixNotebookStyleFragment notebookFragment;
    public final String notebookGuid;
    public final String notebookName;

    public NotebookCreatedCallback(RalveRixNotebookStyleFragment notebookFragment, String notebookGuid, String notebookName) {
        this.notebookFragment = notebookFragment;
        this.notebookGuid = notebookGuid;
        this.notebookName = notebookName;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        RalveRixNotebookStyleFragment ralveRixNotebookStyleFragment = this.notebookFragment;
        String guid = this.notebookGuid;
        String name = this.notebookName;
        int defaultTab = RalveRixNotebookStyleFragment.DEFAULT_TAB;
        BetterFragmentActivity betterFragmentActivity = ralveRixNotebookStyleFragment.mActivity;
        // With no activity attached, nothing is posted, so neither the dialog dismissal nor the
        // broadcast happens.
        if (betterFragmentActivity != null) {
            ((EvernoteFragmentActivity) betterFragmentActivity).runOnUiThread(new NotebookCreatedBroadcaster(ralveRixNotebookStyleFragment, guid, name));
        }
        return kotlin.Unit.INSTANCE;
    }
}
