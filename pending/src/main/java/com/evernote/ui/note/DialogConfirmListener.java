/*
 * Closes the dialog, then asks the observer's fragment to share the attachment at the observer's
 * position, using the observer's mindMap value.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

    final AttachmentShareObserver parent;

    DialogConfirmListener(AttachmentShareObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.fragment.shareAttachment(parent.position, parent.mindMap);
    }
}
