/*
 * Dialog button handler that closes the dialog. The two shared instances differ only in kind, and
 * both kinds take the same dismiss path.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;

/**
 * 笔记本对话框取消按钮点击事件
 */
public final class NotebookDismissListener implements DialogInterface.OnClickListener {


    public static final NotebookDismissListener CONTENT_INSTANCE = new NotebookDismissListener(0);

    public static final NotebookDismissListener SELECTOR_INSTANCE = new NotebookDismissListener(1);


    /**
     * 0 for the content instance and 1 for the selector; any value just dismisses.
     */
    public final int kind;

    public NotebookDismissListener(int kind) {
        this.kind = kind;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (kind) {

            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
