/*
 * Handles the server reply to a notebook-creation request. On status 200 it parses the JSON body
 * into a new notebook bean carrying the chosen cover and the pending name, then passes that bean
 * to the style fragment's upload step. Every failure path shows a toast and dismisses the shared
 * progress dialog, while the success path leaves the dialog open for the upload that follows.
 */
package com.obnevio.ralverix.notebook;

import com.evernote.util.ToastUtils;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.util.ProgressDialogHelper;

import app.net.callback.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

class CreateNotebookCallback extends ResponseHandler {
    final RalveRixNotebookStyleFragment fragment;
    final int cover;

    CreateNotebookCallback(RalveRixNotebookStyleFragment fragment, int cover) {
        this.fragment = fragment;
        this.cover = cover;
    }

    @Override
    public void onFailure(int i, String s) {
        ToastUtils.show(s, 1);
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
    }

    @Override
    public void onSuccess(int i, String s) {
        // Only status 200 counts as success; any other code, such as 201, goes to the error toast
        // even though onSuccess was called.
        if (i == 200) {
            try {
                JSONObject data = new JSONObject(s);
                RalveRixNoteBookBean bean = new RalveRixNoteBookBean();
                bean.setCover(cover);
                bean.setName(NotebookNameGenerator.pendingName);
                bean.setActive(true);
                // optString returns an empty string for a missing key, so only a malformed body
                // reaches the catch.
                bean.setNotebookGuid(data.optString("notebookGuid"));
                bean.setCreateTimestamp(data.optString("createTimestamp"));
                bean.setUpdateTimestamp(data.optString("createTimestamp"));
                // The pending name becomes the bound name only once the server has accepted the
                // notebook.
                NotebookNameGenerator.bindedName = NotebookNameGenerator.pendingName;
                RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
                RalveRixNotebookStyleFragment.uploadNotebook(fragment, bean);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.show(e.toString(), 1);
                ProgressDialogHelper.INSTANCE.dismissProgressDialog();
            }
        } else {
            ToastUtils.show("ERROR statusCode is " + i, 1);
            ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        }
    }
}
