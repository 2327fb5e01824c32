/*
 * Handles the add-to-list button for a shared notebook invitation. If the account has the offline
 * notebook feature, it shows a prompt whose Done and cancel listeners link the notebook later.
 * Otherwise it links at once with META privilege. In both cases it then removes dialog 90 and
 * clears pendingIntent2.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.FeatureGate;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import app.types.NotebookPrivilegeLevel;

class NotebookFragment$AddToListClickListener implements View.OnClickListener {
    final NotebookFragment this$0;
    final LinkedNotebookInfo val$linkedNotebookInfo;
    
    NotebookFragment$AddToListClickListener(final NotebookFragment this$0, final LinkedNotebookInfo val$linkedNotebookInfo) {
        this.this$0 = this$0;
        this.val$linkedNotebookInfo = val$linkedNotebookInfo;
    }
    
    @Override
    public void onClick(final View view) {
        Tracker.trackEvent("shared_notebook", "recipient", " add_to list", 0L);
        this.this$0.clearPendingAction("ACTION_LINK_NOTEBOOK");
        // In this branch the link call is left to the prompt's listeners, so linking happens only
        // once the user answers.
        if (AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, this.this$0.getAccount())) {
            // Ask whether the shared notebook should be kept offline
            Tracker.trackPageView("/setOfflineSharedNotebook");
            final View inflate = this.this$0.mActivity.getLayoutInflater().inflate(R.layout.offline_notebook_dialog, null);
            final Dialog dialog = new Dialog(this.this$0.mActivity);
            // Feature id 1 is Window.FEATURE_NO_TITLE, so the prompt has no title bar. It has to
            // be requested before setContentView.
            dialog.requestWindowFeature(1);
            dialog.setContentView(inflate);
            final CheckBox checkBox = (CheckBox)inflate.findViewById(R.id.checkbox);
            ((Button)inflate.findViewById(R.id.done)).setOnClickListener(new NotebookFragment$AddToListClickListener$OfflineDoneClickListener(this, checkBox, dialog));
            dialog.setOnCancelListener(new NotebookFragment$AddToListClickListener$OfflineCancelListener(this));
            dialog.show();
        }
        else {
            this.this$0.linkSharedNotebook(this.val$linkedNotebookInfo, NotebookPrivilegeLevel.META);
        }
        // Dialog 90 is removed right after the prompt is shown, without waiting for the user's
        // answer.
        this.this$0.betterRemoveDialog(90);
        this.this$0.pendingIntent2 = null;
    }
}
