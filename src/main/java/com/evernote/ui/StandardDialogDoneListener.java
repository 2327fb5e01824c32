/*
 * On the done click, clears the STANDARD_DIALOG_FLAG preference, resets the welcome card through
 * the activity, and finishes the activity, in that order.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.AppPrefs;

class StandardDialogDoneListener implements View.OnClickListener {
    final StandardDialogActivity activity;

    StandardDialogDoneListener(StandardDialogActivity standardDialogActivity) {
        this.activity = standardDialogActivity;
    }

    @Override
    public void onClick(View view) {
        AppPrefs.STANDARD_DIALOG_FLAG.remove();
        StandardDialogActivity.resetWelcomeCard(this.activity);
        this.activity.finish();
    }
}
