/*
 * Reacts to app broadcasts for the notebook selector fragment. Pen connection changes refresh the
 * toolbar, and a disconnect also turns auto-connect back on. Notebook removal or creation reloads
 * the notebook list and logs the time since the last step. A Bluetooth change stops sync and the
 * pen service when Bluetooth is off.
 */
package com.obnevio.ralverix.notebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import logging2.Logger2;

class PenStateReceiver extends BroadcastReceiver {
    final RalveRixNotebookSelectorFragment fragment;

    PenStateReceiver(RalveRixNotebookSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION_PEN_CONNECTED")
                || intent.getAction().equals("PEN_REMOVED")
                || intent.getAction().equals("ACTION_PEN_CONNCT_FAILED")
                || intent.getAction().equalsIgnoreCase("ACTION_PEN_DISCONNECTED")) {
            // Pen events are ignored while the fragment has no presenter.
            if (fragment.connectPresenter != null) {
                if ("ACTION_PEN_DISCONNECTED".equals(intent.getAction())) {
                    //断开后重新允许自动连接
                    fragment.connectPresenter.setAutoConnect(true);
                }
                fragment.refreshToolbarState();
            }
        }

        // Separate ifs rather than else-ifs, but each checks different actions, so only one branch
        // acts on a given intent.
        if (intent.getAction().equals("RALVERIX_NOTEBOOK_REMOVED")
                || intent.getAction().equals("PEN_NOTEBOOK_CREATED")) {
            Logger2.forClass(RalveRixNotebookSelectorFragment.class).info(new StringBuilder("ralverix createNB,succss and get broadcast in selector fragment:")
                            .append(System.currentTimeMillis() - RalveRixConnectPresenter.lastTime).toString(),
                    null);
            // Resets the shared timestamp that the creation log messages measure from.
            RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
            fragment.initData();
        }

        if (intent.getAction().equals("ACTION_PEN_BLE_CHANGE")) {
            if (fragment.connectPresenter != null
                    && !fragment.connectPresenter.checkBluetoothEnabled()) {
                //蓝牙关闭时停止同步和笔服务
                fragment.connectPresenter.stopSync();
                fragment.connectPresenter.stopPenService();
            }
        }
    }
}
