/*
 * Completes an attachment task by giving the attachment its content uri and adding it to the
 * editor, but only while the fragment is still attached to an activity.
 */
package com.evernote.ui;

import android.net.Uri;

import com.evernote.publicinterface.ProviderContract;

final class AttachmentUriRunnable implements Runnable {

    final NewNoteFragment.AttachTask attachTask;

    AttachmentUriRunnable(NewNoteFragment.AttachTask attachTask) {
        this.attachTask = attachTask;
    }

    @Override
    public void run() {
        // When the fragment is detached, nothing happens: the progress dialog stays and the
        // attachment is never added.
        if (this.attachTask.fragment.isAttachedToActivity()) {
            this.attachTask.fragment.hideProgressDialog();
            // The uri is built from the account's user id, the editability flag and the attachment
            // guid. It is set before the add, so addAttachmentSimple already sees it.
            Uri uri = ProviderContract.ResourceUriBuilder.buildUri(this.attachTask.fragment.getAccount().getAccountInfo().getUserId(),
                    this.attachTask.fragment.isEditable2(), this.attachTask.attachment.mGuid);
            this.attachTask.attachment.setUri(uri);
            NewNoteFragment.AttachTask task = this.attachTask;
            task.fragment.addAttachmentSimple(task.attachment, task.replace);
        }
    }
}
