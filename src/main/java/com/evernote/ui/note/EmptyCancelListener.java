/*
 * Cancel listener whose onCancel does nothing and whose constructor ignores the fragment it
 * receives.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class EmptyCancelListener implements DialogInterface.OnCancelListener {

    EmptyCancelListener(SingleNoteFragment singlenotefragment) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
