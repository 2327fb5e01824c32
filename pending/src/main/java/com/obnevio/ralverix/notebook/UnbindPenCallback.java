/*
 * Handles the server reply to unbinding the pen with the given MAC. Failure is only logged.
 * Success disconnects the pen, drops its stored binding and posts PenRemovedRunnable to the UI
 * thread.
 */
package com.obnevio.ralverix.notebook;

import app.net.callback.ResponseHandler;
import com.evernote.AppPreferences;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import logging2.Logger2;

class UnbindPenCallback extends ResponseHandler {
    final RalveRixNotebookSelectorFragment fragment;
    final String mac;

    UnbindPenCallback(RalveRixNotebookSelectorFragment ralveRixNotebookSelectorFragment, String str) {
        super();
        this.fragment = ralveRixNotebookSelectorFragment;
        this.mac = str;
    }

    @Override // network.Callback
    public void onFailure(int i, String str) {
        Logger2.logDebug("删除笔错误 statusCode=" + i + ";error=" + str);
    }

    @Override // network.Callback
    public void onSuccess(int i, String str) {
        RalveRixConnectPresenter presenter = this.fragment.penConnectPresenter;
        // penType is reset to -1 only when the removed MAC belongs to the connected pen; the
        // disconnect below runs whenever a presenter exists.
        if (presenter != null && presenter.isPenConnected(this.mac)) {
            this.fragment.penType = -1;
        }
        if (presenter != null) {
            presenter.disconnectPen();
        }
        Logger2.logDebug("RalveRixNotebookSelectorFragment disconnectPen");
        // Writes a null value with mode 3 for this MAC into the stored binding list.
        AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", this.mac, null, 3);
        this.fragment.mActivity.runOnUiThread(new PenRemovedRunnable(this));
        Logger2.logDebug("删除笔 mac=" + this.mac + ";response=" + str);
    }
}
