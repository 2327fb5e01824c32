/*
 * Handles the server reply to a pen rename. Failure only shows a toast. Success shows a toast,
 * then records the new name in memory and in the stored pen binding list.
 */
package com.obnevio.ralverix.notebook;

import app.net.callback.ResponseHandler;
import com.evernote.AppPreferences;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class ModifyPenNameCallback extends ResponseHandler {
    final String penName;
    final PenBindingManager pen;

    ModifyPenNameCallback(RalveRixNotebookSelectorFragment ralveRixNotebookSelectorFragment, String str, PenBindingManager penBindingManager) {
        super();
        this.penName = str;
        this.pen = penBindingManager;
    }

    @Override // network.Callback
    public void onFailure(int i, String str) {
        ToastUtils.show(R.string.ralverix_modify_pen_name_fail);
    }

    @Override // network.Callback
    public void onSuccess(int i, String str) {
        ToastUtils.show(R.string.ralverix_modify_pen_name_success);
        PenBindingManager.getInstance().setPenName(true, this.penName);
        // The stored entry is keyed by the MAC of the manager passed in at construction, while the
        // in-memory name is set on the getInstance() singleton.
        AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", this.pen.penMac, this.penName, 2);
    }
}
