/*
 * Handles the server's answer to a pen rename. Success toasts, force-sets the new name on the
 * PenConfig singleton and updates the stored binding list entry keyed by the config's MAC address.
 * Failure only toasts.
 */
package com.obnevio.ralverix.notebook;

import com.evernote.AppPreferences;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.net.callback.ResponseHandler;

class PenNameCallback extends ResponseHandler {
    final PenConfig config;
    final String penName;
    PenNameCallback(RalveRixDetailFragment fragment, String penName, PenConfig config) {
        this.penName = penName;
        this.config = config;
    }

    @Override
    public void onSuccess(int code, String statusMsg) {
        ToastUtils.show(R.string.ralverix_modify_pen_name_success);
        // force is true so the server-accepted name replaces whatever name the pen had reported
        // before.
        PenConfig.getInstance().setPenName(true, penName);
        AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", config.macAddress, penName, 2);
    }

    @Override
    public void onFailure(int code, String msg) {
        ToastUtils.show(R.string.ralverix_modify_pen_name_fail);
    }
}
