/*
 * Receives a Boolean result and always leads to the mobile-verification check, run with a
 * LoginPublishCallback that either asks the user to bind a mobile number or starts publishing.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.evernote.task.util.TaskAsyncCallback;
import com.obnevio.R;
import com.obnevio.login.LoginHelper;
import com.obnevio.utils.AccountPrefs;

class ShareAttachmentObserver extends TaskAsyncCallback {

    final CeNoteFragment fragment;

    ShareAttachmentObserver(CeNoteFragment cefixme) {
        super();
        fragment = cefixme;
    }

    @Override
    public void onNext(Object obj) {
        boolean flag = ((Boolean)obj).booleanValue();
        // On true, the check waits behind a got_it notice dialog whose button runs it.
        // share_note_with_attachment_file is stored as true in AccountPrefs right after the dialog
        // shows. On false, the check starts at once.
        if(flag) {
            AlertDialog alertdialog = (new AlertDialog.Builder(fragment.mActivity)).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, new ShareAttachmentDialogListener(this)).create();
            alertdialog.show();
            AccountPrefs.putBoolean(fragment.mActivity, "share_note_with_attachment_file", true);
        } else
        {
            CeNoteFragment ecnotefragment = fragment;
            int flag1 = CeNoteFragment.DEFAULT_FLAG;
            LoginHelper.checkMobileVerified(ecnotefragment.getHostActivity(), new LoginPublishCallback(ecnotefragment));
        }
    }
}
