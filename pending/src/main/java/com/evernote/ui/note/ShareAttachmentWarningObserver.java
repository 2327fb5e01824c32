/*
 * Handles a Boolean from a task before the publish preview opens.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.evernote.tasks.callbacks.TaskCallback;
import com.obnevio.R;

import com.obnevio.utils.AccountPrefs;

class ShareAttachmentWarningObserver extends TaskCallback {
    final CeNoteFragment fragment;

    ShareAttachmentWarningObserver(CeNoteFragment ceNoteFragment) {
        fragment = ceNoteFragment;
    }

    @Override
    public void onNext(Object o) {
        Boolean isFile = (Boolean) o;
        // On true, the preview opens only after the button is tapped, and the dialog closes first.
        if (isFile.booleanValue()) {
            new AlertDialog.Builder(fragment.mActivity).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, (dialog, which) -> {
                dialog.dismiss();
                fragment.openPublishPreview();
            }).create().show();
            // The preference is stored as soon as the dialog is shown, before any tap.
            AccountPrefs.putBoolean(fragment.mActivity, "share_note_with_attachment_file", true);
            return;
        }
        // On false the preview opens at once, with no dialog.
        fragment.openPublishPreview();
    }
}
