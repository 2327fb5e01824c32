/*
 * Click listener that asks the publish activity to show dialog 1285 on any click of its view.
 */
package com.evernote.ui.notebook;

import android.view.View;

class PublishDialogClickListener implements View.OnClickListener {

    final NotebookPublishedActivity activity;

    PublishDialogClickListener(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.betterShowDialog(1285);
    }
}
