/*
 * Click listener that finishes the education dialog activity it was given, whichever view is
 * clicked.
 */
package com.evernote.clipper;

import android.view.View;

class EducationDialogClickListener implements View.OnClickListener {

    final ClipperEducationDialogActivity activity;

    EducationDialogClickListener(ClipperEducationDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
