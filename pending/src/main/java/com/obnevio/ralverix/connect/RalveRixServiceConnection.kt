/*
 * Links the presenter to the pen service. On connect it stores the service, registers the
 * presenter as its listener and fills bleManager. The reconnect setup runs only if the service
 * already reports a connection: try an auto-connect, enable reconnects, start the reconnect loop
 * on a new thread and dismiss the progress dialog. On disconnect it clears the service reference.
 */
package com.obnevio.ralverix.connect

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.obnevio.ralverix.util.ProgressDialogHelper
import kotlin.concurrent.thread

class RalveRixServiceConnection(
        private val presenter: RalveRixConnectPresenter
) : ServiceConnection {
    override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
    ) {
        w.m0_2.h("【RalveRixConnectPresenter】onServiceConnected")
        presenter.serviceBound = true
        // The cast holds only for the local binder from RalveRixBLService; the presenter then
        // becomes the service's listener.
        presenter.penService = (service as RalveRixBLService.LocalBinder).service
        presenter.penService!!.setListener(presenter)
        presenter.bleManager = yj.g.d(presenter.activity.application)
        if (!presenter.penService!!.isConnected()) {
            return
        }
        presenter.tryAutoConnectScannedPen(false)
        // Must be set before the thread starts, because ReconnectTimerTask tries to connect only
        // while reconnectEnabled is true.
        presenter.reconnectEnabled = true
        thread(start = true, block = ReconnectTimerTask(presenter))
        ProgressDialogHelper.dismissProgressDialog()
    }

    override fun onServiceDisconnected(classname: ComponentName) {
        w.m0_2.h("【RalveRixConnectPresenter】onServiceDisconnected")
        presenter.serviceBound = false
        presenter.penService = null
    }
}
