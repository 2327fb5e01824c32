/*
 * Click handler that resets the welcome card through StandardDialogActivity's static helper and
 * then finishes the dialog activity.
 */
package com.evernote.ui;

import android.view.View;

class StandardDialogClickListener implements View.OnClickListener {
    final StandardDialogActivity activity;

    StandardDialogClickListener(StandardDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StandardDialogActivity.resetWelcomeCard(activity);
        activity.finish();
    }
}
