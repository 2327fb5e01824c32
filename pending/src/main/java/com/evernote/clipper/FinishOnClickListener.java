/*
 * Click listener that finishes the ClipperEducationDialogActivity it was built with, whichever
 * view was clicked.
 */
package com.evernote.clipper;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final ClipperEducationDialogActivity activity;

    FinishOnClickListener(ClipperEducationDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
