/*
 * Handles a server reply for a notebook whose bean is already built. Status 200 hands the body and
 * bean to the style fragment's create-response handler. Any other status, or a failed request,
 * shows the message and dismisses the progress dialog.
 */
package com.obnevio.ralverix.notebook;

import com.evernote.util.ToastUtils;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;
import com.obnevio.ralverix.util.ProgressDialogHelper;

import app.net.callback.ResponseHandler;

class NotebookUpdateCallback extends ResponseHandler {
    final RalveRixNotebookStyleFragment fragment;
    final RalveRixNoteBookBean bean;

    NotebookUpdateCallback(RalveRixNotebookStyleFragment fragment, RalveRixNoteBookBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onFailure(int i, String s) {
        ToastUtils.show(s, 1);
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
    }

    @Override
    public void onSuccess(int i, String s) {
        if (i == 200) {
            // Unlike the error branches, this branch leaves the progress dialog open.
            RalveRixNotebookStyleFragment.handleCreateResponse(fragment, s, bean);
        } else {
            ToastUtils.show("ERROR statusCode is " + i, 1);
            ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        }
    }
}
