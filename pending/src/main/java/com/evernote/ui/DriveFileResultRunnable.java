/*
 * Handles the result of linking a Drive file to a new note. It hides the fragment's progress
 * dialog, then either shows a failure toast when no result arrived or inserts a link string into
 * the composer.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.google.android.gms.internal.drive.b;
import com.obnevio.R;

class DriveFileResultRunnable implements Runnable {

    final NewNoteFragment$DriveFileCallback callback;
    final b driveFile;

    DriveFileResultRunnable(NewNoteFragment$DriveFileCallback callback, b driveFile) {
        this.callback = callback;
        this.driveFile = driveFile;
    }

    @Override
    public void run() {
        // The dialog is hidden before the null check, so it is dismissed on both the failure and
        // the success path.
        callback.this$0.hideProgressDialog();
        if (driveFile == null) {
            NewNoteFragment.LOG.info("Didn't get a file back", null);
            Toast.makeText(callback.this$0.mActivity, R.string.failed_to_link_drive_file, 1).show();
            return;
        }
        NewNoteFragment.LOG.info("Got a file back", null);
        String link;
        // The value read with the first key is preferred, and the second key is read only when the
        // first gives null.
        if (driveFile.a(com.google.android.gms.internal.drive.c1.b) != null) {
            link = driveFile.a(com.google.android.gms.internal.drive.c1.b);
        } else {
            link = driveFile.a(com.google.android.gms.internal.drive.c1.I);
        }
        callback.this$0.composer.insertDriveLink(link);
    }
}
