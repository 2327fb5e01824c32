/*
 * Completes a confirmed task list delete: on success it calls the fragment's onTaskListDeleted
 * hook, posts a SyncCompleteEvent on the default RxBus and dismisses the confirmation dialog.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;

import com.evernote.task.event.SyncCompleteEvent;

import com.obnevio.rxbus.RxBus;
import app.tasks.callbacks.DeleteResultListener;

public final class DeleteCompleteCallback implements DeleteResultListener {
    public final DeleteConfirmClickListener owner;
    public final String guid;
    public final DialogInterface dialog;

    /**
     * The owner is used only to reach its fragment; guid names the deleted list.
     */
    public DeleteCompleteCallback(DeleteConfirmClickListener owner, String guid, DialogInterface dialog) {
        this.owner = owner;
        this.guid = guid;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess() {
        owner.fragment.onTaskListDeleted(guid);
        RxBus.getDefault().post(new SyncCompleteEvent());
        dialog.dismiss();
    }

}
