/*
 * Opens the tier carousel at the Plus level from the notebook name dialog, with the offline
 * feature highlighted. It does nothing when the dialog holds no activity.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.image.ServiceLevel;

class NotebookUpgradeClickListener implements View.OnClickListener {

    final NotebookNameDialogFactory host;

    NotebookUpgradeClickListener(NotebookNameDialogFactory notebookcreatedialog) {
        host = notebookcreatedialog;
    }

    @Override
    public void onClick(View view) {
        if (host.activity != null) {
            Activity activity = host.activity;
            Activity activity1 = host.activity;
            Intent intent = NewTierCarouselActivity.newIntent(host.account, activity1, true, ServiceLevel.PLUS,"rglr_notebook_creation_dialog_DRDNOTE-24611_plus");
            // The highlighted feature goes into the intent's extras, so it must be added before
            // startActivity sends the intent.
            NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
            activity.startActivity(intent);

        }
    }
}
