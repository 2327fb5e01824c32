/*
 * Network response handler for renaming the pen. On failure it only shows a toast. On success it
 * shows a toast, forces the new name onto the PenBindingManager singleton, and writes the name
 * into the stored bound-pen list under the address held by the manager it was given.
 */
package com.obnevio.ralverix.notebook;

import com.evernote.AppPreferences;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.net.callback.ResponseHandler;

class PenNameModifyCallback extends ResponseHandler {
    final PenBindingManager bindingManager;
    final String penName;

    PenNameModifyCallback(RalveRixDetailFragment ralveRixDetailFragment, String penName, PenBindingManager bindingManager) {
        this.penName = penName;
        this.bindingManager = bindingManager;
    }

    @Override // network.Callback
    public void onFailure(int code, String message) {
        ToastUtils.show(R.string.ralverix_modify_pen_name_fail);
    }

    @Override // network.Callback
    public void onSuccess(int code, String message) {
        ToastUtils.show(R.string.ralverix_modify_pen_name_success);
        PenBindingManager.getInstance().setPenName(true, this.penName);
        AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", this.bindingManager.penMac, this.penName, 2);
    }
}
