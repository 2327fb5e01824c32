/*
 * Runnable that closes the progress dialog and announces a new notebook. It sends a
 * PEN_NOTEBOOK_CREATED broadcast carrying the notebook guid and name as the NOTEBOOK_GUID and
 * NOTEBOOK_NAME extras.
 */
package com.obnevio.ralverix.notebook;

import android.content.Intent;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.ralverix.util.ProgressDialogHelper;

import java.util.Objects;

public final class NotebookCreatedBroadcaster implements Runnable {
    public final RalveRixNotebookStyleFragment notebookFragment;
    public final String notebookGuid;
    public final String notebookName;

    public NotebookCreatedBroadcaster(RalveRixNotebookStyleFragment notebookFragment, String notebookGuid, String notebookName) {
        this.notebookFragment = notebookFragment;
        this.notebookGuid = notebookGuid;
        this.notebookName = notebookName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RalveRixNotebookStyleFragment ralveRixNotebookStyleFragment = this.notebookFragment;
        String guid = this.notebookGuid;
        String name = this.notebookName;
        int defaultTab = RalveRixNotebookStyleFragment.DEFAULT_TAB;
        Objects.requireNonNull(ralveRixNotebookStyleFragment);
        // The dialog is dismissed before broadcasting, so receivers react with no progress dialog
        // still showing.
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        Intent intent = new Intent("PEN_NOTEBOOK_CREATED");
        intent.putExtra("NOTEBOOK_GUID", guid);
        intent.putExtra("NOTEBOOK_NAME", name);
        // Restricting the intent to the app's own package keeps the broadcast inside the app. The
        // selector's pen state receiver listens for this action and reloads its data.
        intent.setPackage(ralveRixNotebookStyleFragment.mActivity.getPackageName());
        ralveRixNotebookStyleFragment.mActivity.sendBroadcast(intent);
    }
}
