/*
 * Handles the Done button of the offline prompt. The checkbox state picks the privilege level, a
 * tracking event records the choice, the shared notebook is linked through the outer fragment, and
 * the dialog is dismissed.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.evernote.client.tracker.Tracker;

import app.types.NotebookPrivilegeLevel;

class NotebookFragment$AddToListClickListener$OfflineDoneClickListener implements View.OnClickListener {
    final NotebookFragment$AddToListClickListener this$1;
    final CheckBox val$checkbox;
    final Dialog val$dialog;
    
    NotebookFragment$AddToListClickListener$OfflineDoneClickListener(final NotebookFragment$AddToListClickListener this$1, final CheckBox val$checkbox, final Dialog val$dialog) {
        this.this$1 = this$1;
        this.val$checkbox = val$checkbox;
        this.val$dialog = val$dialog;
    }
    
    @Override
    public void onClick(final View view) {
        NotebookPrivilegeLevel notebookAccessLevel;
        // A checked box maps to ALL and an unchecked one to META. Cancelling the dialog also uses
        // META.
        if (this.val$checkbox.isChecked()) {
            Tracker.trackEvent("shared_notebook", "recipient", "set_offline", 0L);
            notebookAccessLevel = NotebookPrivilegeLevel.ALL;
        }
        else {
            notebookAccessLevel = NotebookPrivilegeLevel.META;
            Tracker.trackEvent("shared_notebook", "recipient", "ignore_offline", 0L);
        }
        this.this$1.this$0.linkSharedNotebook(this.this$1.val$linkedNotebookInfo, notebookAccessLevel);
        // The dismiss comes after linkSharedNotebook, so the dialog stays open if that call
        // throws.
        this.val$dialog.dismiss();
    }
}
