/*
 * Handles a dialog button click by selecting the notebook described by the callback's info. When
 * an unlock is needed, a private-lock password dialog is shown first, and the selection runs only
 * from that dialog's result callback. Both paths call onNotebookSelected with the same arguments.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import app.image.LockState;
import kotlin.jvm.functions.Function1;
import com.evernote.util.AccountUtils;
import com.obnevio.privatelock.PrivateLockManager;

class NotebookPickerClickListener2 implements DialogInterface.OnClickListener {
    final NotebookPickerFragment.SpaceMoveDialogCallback outer;
    final Boolean needsUnlock;

    NotebookPickerClickListener2(NotebookPickerFragment.SpaceMoveDialogCallback callback, Boolean needsUnlock) {
        this.outer = callback;
        this.needsUnlock = needsUnlock;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // needsUnlock is a boxed Boolean that is unboxed here, so it must not be null.
        if (this.needsUnlock.booleanValue()) {
            // Only continue once the password was verified, then mark the notebook as unlocked
            PrivateLockManager.INSTANCE.showPasswordVerifyDialog(this.outer.pickerFragment.getChildFragmentManager(), "", new Function1() {
                @Override
                public Object invoke(Object o) {
                    // The result is cast to Boolean; false leaves both the selection and the lock
                    // status unchanged, and null is returned because the callback gives back no
                    // value.
                    if ((Boolean) o) {
                        NotebookPickerFragment.SpaceMoveDialogCallback callback = NotebookPickerClickListener2.this.outer;
                        callback.pickerFragment.onNotebookSelected(callback.info.getGuid(), NotebookPickerClickListener2.this.outer.info.isRemote(), "", false);
                        AccountUtils.accountManager().currentAccount().notebookUtil().updatePrivateLockStatus(NotebookPickerClickListener2.this.outer.pickerFragment.currentNotebookGuid, LockState.UN_LOCKED, null);
                    }
                    return null;
                }
            });
        } else {
            this.outer.pickerFragment.onNotebookSelected(this.outer.info.getGuid(), this.outer.info.isRemote(), "", false);
        }
    }
}
