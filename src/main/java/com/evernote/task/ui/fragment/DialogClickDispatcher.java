/*
 * Routes a dialog button click to one of two static handlers, chosen by the kind given at
 * construction, so one listener class serves several dialogs.
 */
package com.evernote.task.ui.fragment;

import android.content.DialogInterface;

import com.obnevio.record.ui.RecordingActivity;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 requires a TaskFragment target and any other kind a RecordingActivity; a target
        // of the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
                TaskFragment.onDialogClick((TaskFragment) target, dialog, which);
                return;

            default:
                RecordingActivity.onRecordingDialogClick((RecordingActivity) target, dialog, which);
        }
    }


}
