/*
 * Connects the presenter to the in-process Bluetooth service once it binds. It records the binding
 * and the service on the presenter, registers the presenter as the pen callback and fetches the
 * offline agent. If Bluetooth initializes, it then tries an auto-connect, starts a ReconnectLoop
 * thread and offline handling, and closes the progress dialog. Disconnection clears the binding
 * flag and the service.
 */
package com.obnevio.ralverix.connect

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import app.ble.pen.PenCommAgent
import com.obnevio.ralverix.util.ProgressDialogHelper
import kotlin.concurrent.thread

/**
 * ServiceConnection for connection with RalveRixBLService.
 */
class PenServiceConnection(private val presenter: RalveRixConnectPresenter) : ServiceConnection {

    override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {
        val tag = presenter.loggerTag
        if (Log.isLoggable(tag, Log.INFO))
            Log.i(tag, "service onServiceConnected")

        RalveRixConnectPresenter.setBinding(presenter, true)
        // The binder must be RalveRixBLService.LocalBinder, which requires an in-process service.
        RalveRixConnectPresenter.setService(presenter, (rawBinder as RalveRixBLService.LocalBinder).service)

        // getService is read back with !! here, so setService must run first.
        RalveRixConnectPresenter.getService(presenter)!!.setPenCallback(presenter)
        RalveRixConnectPresenter.setOfflineManager(presenter, PenCommAgent.getInstance(RalveRixConnectPresenter.getActivity(presenter).application))
        // When initBluetooth fails the method returns here, which skips auto-connect, the
        // reconnect thread and offline start, and leaves the progress dialog shown.
        if (!RalveRixConnectPresenter.getService(presenter)!!.initBluetooth()) {
            return
        }

        presenter.tryAutoConnectScannedPen(false)
        // Auto-connect is switched on only after the first attempt, made with false, has run.
        RalveRixConnectPresenter.setAutoConnect(presenter, true)

        thread(start = true, block = ReconnectLoop(presenter))

        presenter.startOffline()
        ProgressDialogHelper.dismissProgressDialog()
    }

    override fun onServiceDisconnected(className: ComponentName) {
        val tag = presenter.loggerTag
        if (Log.isLoggable(tag, Log.INFO))
            Log.i(tag, "service onServiceDisconnected")

        RalveRixConnectPresenter.setBinding(presenter, false)
        RalveRixConnectPresenter.setService(presenter, null)
    }
}
