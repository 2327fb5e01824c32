/*
 * One dialog click listener shared by three screens. kind picks the static handler that receives
 * the dialog and the button index, and target is cast to that handler's owner type.
 */
package com.obnevio.ralverix.activity;

import android.content.DialogInterface;

import com.obnevio.ralverix.notebook.RalveRixNotebookContentFragment;
import com.obnevio.ssologin.YxSsoLoginActivity;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickDispatcher(Object obj, int arg) {
        super();
        this.kind = arg;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface obj, int arg) {
        switch (kind) {
            case 0:
                RalveRixCoverDetailActivity.onCreateNotebookConfirmed((RalveRixCoverDetailActivity) target, obj, arg);
                return;
            case 1:
                RalveRixNotebookContentFragment.openStyleChooser((RalveRixNotebookContentFragment) target, obj, arg);
                return;
            // Every kind other than 0 and 1 lands here, so target must then be a
            // YxSsoLoginActivity, or the cast throws ClassCastException.
            default:
                YxSsoLoginActivity.handleEnDialogConfirm((YxSsoLoginActivity) target, obj, arg);
                return;
        }
    }
}
