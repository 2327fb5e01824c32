/*
 * Closes the dialog it handles, then opens the share-note dialog. It uses the share handler's
 * fragment for the account, note title, notebook GUID and content class, and the handler's share
 * argument.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.obnevio.share.dialog.ShareNoteDialog;

class ShareDialogClickListener implements DialogInterface.OnClickListener {
    final SingleNoteFragment.ShareHandler parentFragment;

    ShareDialogClickListener(SingleNoteFragment.ShareHandler shareHandler) {
        parentFragment = shareHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Dismissed first so the new dialog does not open over it.
        dialog.dismiss();
        ShareNoteDialog.show(parentFragment.fragment.mActivity, parentFragment.fragment.noteAccount, parentFragment.fragment.getNoteTitle(), parentFragment.fragment.getNotebookGuid(),
                parentFragment.fragment.noteInfo.getContentClass(), parentFragment.shareArg);
    }
}
