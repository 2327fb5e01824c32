/*
 * Routes a dialog dismissal to one of two static handlers, chosen by the kind given at
 * construction, so one listener class serves dialogs on different screens.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.obnevio.paywall.dialog.ABTestPayWallDialog;

public final class DialogDismissDispatcher implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public DialogDismissDispatcher(Fragment fragment, int kind) {
        this.kind = kind;
        this.target = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Kind 0 casts the target to TaskFragment and any other value casts it to
        // ABTestPayWallDialog, so the fragment passed in must match the kind.
        switch (kind) {
            case 0:
                TaskFragment.onDialogDismissed((TaskFragment) target, dialog);
                return;

            default:
                ABTestPayWallDialog.onDismissDialog((ABTestPayWallDialog) target, dialog);
        }
    }


}
