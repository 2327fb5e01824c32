/*
 * Click handler that saves the quick-note configuration activity's changes and then finishes it,
 * so the save happens before the activity closes.
 */
package com.evernote.ui;

import android.view.View;

class QuickNoteConfigClickListener implements View.OnClickListener {
    final QuickNoteConfigActivity activity;

    QuickNoteConfigClickListener(QuickNoteConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveChanges();
        activity.finish();
    }
}
