/*
 * Keeps an attachment intent on the listener's fragment and then asks for storage permission, so
 * the intent stays on the fragment while the permission request is pending.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;

public final class StoragePermissionRunnable implements Runnable {
    public final NewNoteFragment.AttachmentListener listener;
    public final Intent intent;

    @Override // java.lang.Runnable
    public final void run() {
        NewNoteFragment.AttachmentListener attachmentListener = this.listener;
        Intent intent = this.intent;
        // The intent is stored before the request is made, and it overwrites any pending
        // attachment intent that was stored earlier.
        attachmentListener.fragment.pendingAttachmentIntent = intent;
        PermissionHelper.getInstance().request(Permission.STORAGE, attachmentListener.fragment.mActivity);
    }

    public StoragePermissionRunnable(NewNoteFragment.AttachmentListener attachmentListener, Intent intent) {
        this.listener = attachmentListener;
        this.intent = intent;
    }
}
