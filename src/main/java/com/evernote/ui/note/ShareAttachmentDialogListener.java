/*
 * Button handler for the file-attachment notice. It closes the dialog, then starts the
 * mobile-verification check for the parent observer's fragment. LoginPublishCallback then either
 * shows the bind-mobile dialog or launches publishing.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.obnevio.login.LoginHelper;

import java.util.Objects;

public final class ShareAttachmentDialogListener implements DialogInterface.OnClickListener {
    public final ShareAttachmentObserver parent;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        ShareAttachmentObserver shareattachmentobserver = parent;
        // Fails with a NullPointerException when no parent observer was given.
        Objects.requireNonNull(shareattachmentobserver);
        dialoginterface.dismiss();
        CeNoteFragment ecnotefragment = shareattachmentobserver.fragment;
        int flag = CeNoteFragment.DEFAULT_FLAG;
        LoginHelper.checkMobileVerified(ecnotefragment.getHostActivity(), new LoginPublishCallback(ecnotefragment));
    }

    public ShareAttachmentDialogListener(ShareAttachmentObserver shareattachmentobserver) {
        parent = shareattachmentobserver;
    }

}
