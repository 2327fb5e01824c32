/*
 * When the tag selection dialog is cancelled, it removes the managed dialog with id 1 and finishes
 * the activity, so cancelling closes the whole screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class TagSelectionCancelListener implements DialogInterface.OnCancelListener {

    final SimpleTagSelectionActivity activity;

    TagSelectionCancelListener(SimpleTagSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SimpleTagSelectionActivity.LOG.debug("finishing activity cancelled", null);
        activity.removeDialog(1);
        activity.finish();
    }

}
