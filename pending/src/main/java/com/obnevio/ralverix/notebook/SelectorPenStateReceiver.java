/*
 * Keeps the notebook selector fragment in step with pen and notebook broadcasts. Pen connected,
 * removed, connect-failed and disconnected actions refresh the toolbar. Notebook removed or
 * created actions reset paging and reload data. A BLE change restarts pen scanning when Bluetooth
 * is reported off.
 */
package com.obnevio.ralverix.notebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.util.PageManager;

import java.util.Objects;

class SelectorPenStateReceiver extends BroadcastReceiver {
    final RalveRixNotebookSelectorFragment fragment;

    SelectorPenStateReceiver(RalveRixNotebookSelectorFragment ralveRixNotebookSelectorFragment) {
        this.fragment = ralveRixNotebookSelectorFragment;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The disconnect action matches ignoring case, while the other pen actions must match
        // exactly. Any of them skips to the toolbar update below.
        if (!intent.getAction().equals("ACTION_PEN_CONNECTED") && !intent.getAction().equals("PEN_REMOVED") && !intent.getAction().equals("ACTION_PEN_CONNCT_FAILED") && !intent.getAction().equalsIgnoreCase("ACTION_PEN_DISCONNECTED")) {
            if (!intent.getAction().equals("RALVERIX_NOTEBOOK_REMOVED") && !intent.getAction().equals("PEN_NOTEBOOK_CREATED")) {
                if (intent.getAction().equals("ACTION_PEN_BLE_CHANGE")) {
                    RalveRixConnectPresenter ralveRixConnectPresenter = this.fragment.penConnectPresenter;
                    // Scanning is restarted only when the presenter exists and reports Bluetooth
                    // not enabled. Every other case is ignored.
                    if (ralveRixConnectPresenter != null && !ralveRixConnectPresenter.checkBluetoothEnabled()) {
                        this.fragment.penConnectPresenter.stopBleScan();
                        this.fragment.penConnectPresenter.startPenScan();
                        return;
                    }
                    return;
                }
                return;
            }
            // Logs the milliseconds since the presenter's shared lastTime stamp, then resets the
            // stamp so the next event measures from now.
            RalveRixNotebookSelectorFragment.logger.debug("ralverix createNB,succss and get broadcast in selector fragment:" + (System.currentTimeMillis() - RalveRixConnectPresenter.lastTime), (Throwable) null);
            RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
            PageManager.INSTANCE.reset();
            this.fragment.refreshData();
            return;
        }
        RalveRixConnectPresenter presenter = this.fragment.penConnectPresenter;
        if (presenter != null) {
            // Only a disconnect turns reconnection back on before the toolbar is updated.
            if ("ACTION_PEN_DISCONNECTED".equals(intent.getAction())) {
                this.fragment.penConnectPresenter.setReconnectEnabled(true);
            }
            this.fragment.updateToolbar();
            Objects.requireNonNull(this.fragment.penConnectPresenter);
        }
    }
}
