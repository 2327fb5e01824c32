/*
 * Cancel handler for the new-notebook input dialog. It closes the dialog, then records a cancel
 * event with the tracker.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

import com.evernote.client.tracker.Tracker;

/**
 * 输入新笔记本取消按钮点击事件
 */
public final class NewNotebookCancelListener2 implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    public static final NewNotebookCancelListener2 INSTANCE = new NewNotebookCancelListener2();

    private NewNotebookCancelListener2() {
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        //埋点
        Tracker.trackEvent("yx_pen", "homepage", "new_notebook_cancel", null);

    }
}
