/*
 * Final step of notebook creation. When the upload stream emits, it logs the time since the last
 * recorded step, closes the progress dialog, and broadcasts PEN_NOTEBOOK_CREATED with the new
 * notebook's GUID.
 */
package com.obnevio.ralverix.notebook;

import android.content.Intent;

import com.obnevio.ralverix.bean.RalveRixNoteBookBean;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.util.ProgressDialogHelper;

import io.reactivex.functions.Consumer;

class NotebookCreatedConsumer implements Consumer {
    final RalveRixNotebookStyleFragment fragment;
    final RalveRixNoteBookBean bean;

    NotebookCreatedConsumer(RalveRixNotebookStyleFragment fragment, RalveRixNoteBookBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void accept(Object obj) throws Exception {
        RalveRixNotebookStyleFragment.access$6300().info(new StringBuilder("RALVERIX:::笔记本创成功-")
                .append(System.currentTimeMillis() - RalveRixConnectPresenter.lastTime).toString(), null);
        // Resets the shared timestamp so the next logged step measures from here.
        RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        Intent intent = new Intent("PEN_NOTEBOOK_CREATED");
        intent.putExtra("NOTEBOOK_GUID", bean.getNotebookGuid());
        // Limits the broadcast to this app's own package; PenStateReceiver reacts to this action
        // by reloading the selector list.
        intent.setPackage(fragment.mActivity.getPackageName());
        fragment.mActivity.sendBroadcast(intent);
    }
}
