/*
 * When the offline prompt is cancelled, links the shared notebook with META privilege through the
 * outer fragment, the same level an unchecked Done gives, and then dismisses the dialog.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;

import app.types.NotebookPrivilegeLevel;

class NotebookFragment$AddToListClickListener$OfflineCancelListener implements DialogInterface.OnCancelListener {
    final NotebookFragment$AddToListClickListener this$1;
    
    NotebookFragment$AddToListClickListener$OfflineCancelListener(final NotebookFragment$AddToListClickListener this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        this.this$1.this$0.linkSharedNotebook(this.this$1.val$linkedNotebookInfo, NotebookPrivilegeLevel.META);
        dialogInterface.dismiss();
    }
}
