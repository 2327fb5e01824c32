/*
 * Receives the result of the convert check started by confirmDeleteList and decides what happens
 * next. If the result is already converted, it logs the action and asks for confirmation in a
 * dialog whose OK button leads to DeleteConfirmClickListener. Otherwise, if an operation is
 * pending, it calls onFinished on the presenter, and in every other case it does nothing.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.app.AlertDialog;

import com.evernote.task.ui.presenter.TaskOperateResult;
import com.evernote.util.DialogFactory;
import com.obnevio.R;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.functions.Consumer;
import com.obnevio.record.ui.NoOpClickListener;

public final class DeleteListCallback implements Consumer {

    public final BaseTaskListFragment fragment;
    public final String selectedTitle;
    public final String selectedGuid;

    public DeleteListCallback(BaseTaskListFragment fragment, String selectedTitle, String selectedGuid) {
        this.fragment = fragment;
        this.selectedTitle = selectedTitle;
        this.selectedGuid = selectedGuid;
    }

    @Override
    public final void accept(Object it) {
        BaseTaskListFragment fragment = this.fragment;
        String selectedGuid = this.selectedGuid;
        String selectedTitle = this.selectedTitle;
        // The emitted item is assumed to be a TaskOperateResult; any other type fails this cast.
        TaskOperateResult result = (TaskOperateResult) it;
        if (result.isConvertAlready()) {
            TaskExtKt.logSyncAction("all task already convert when delete list : " + selectedTitle);
            // Without a host activity no dialog is shown and the delete cannot proceed.
            if (fragment.getHostActivity() != null) {
                AlertDialog.Builder builder = DialogFactory.createPaddedDialogBuilder(fragment.getHostActivity());
                builder.setTitle(fragment.getString(R.string.task_list_delete_dialog_title));
                builder.setMessage(fragment.getString(R.string.task_list_delete_dialog_message));
                builder.setPositiveButton(R.string.ok, new DeleteConfirmClickListener(fragment, selectedGuid));
                // Cancel only closes the dialog; nothing is deleted.
                builder.setNegativeButton(R.string.cancel, NoOpClickListener.INSTANCE);
                builder.create().show();
                return;
            }
            return;
        }
        // This is checked only when the result is not already converted; if both flags are false
        // nothing happens.
        if (result.pendingOperate()) {
            fragment.presenter.onFinished();
        }
    }
}
