/*
 * Handles the delete-marker screen, where the server unbind needs the marker's MAC. A click first
 * checks the network. If no marker is connecting, it shows the progress dialog and starts
 * RequestMarkerListCoroutine on an IO thread. If a marker is connecting, it unbinds at once when
 * the view model already has a MAC. Otherwise it sets pendingUnbind and loads the MAC; onMacReady
 * then sends the request, and onUnbindFailed clears the flag.
 */
package com.obnevio.cyrilin.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.android.multishotcamera.magic.fragment.FragmentRoutingClickListener
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.rec.ui.RecAiObserver
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.ble.CyriLinDeviceInfo
import com.obnevio.cyrilin.ble.MarkerBleManager
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.toolbar.ToolbarStyler
import com.clj.fastble.utils.EvernoteUtils.logDebug

/**
 * Unbinds the marker from the account. On server success it resets and disconnects the device if
 * connected, then drops the local record, posts CyriLinDeleteEvent and finishes.
 */
class CyriLinDeleteActivity : BetterFragmentActivity() {
    /**
     * Default lazy is synchronized, so the repository is built once even if first touched off the
     * main thread.
     */
    private val netClientLazy = lazy { CyriLinNetRepository() }

    /**
     * NONE skips locking; the accesses in onDeleteClicked and requestUnbind both run on the main
     * thread.
     */
    private val progressDialogLazy = lazy(LazyThreadSafetyMode.NONE) {
        buildProgressDialog(getString(R.string.cyrilin_deleting), false)
    }

    /**
     * True only while a delete click waits for a MAC; clearing it keeps one click to at most one
     * unbind request.
     */
    private var pendingUnbind = false

    /**
     * Clearing the flag here stops a MAC that arrives later from still sending an unbind.
     */
    fun onUnbindFailed() {
        pendingUnbind = false
        progressDialog?.dismiss()
        ToastUtils.show(R.string.cyrilin_delete_failed)
    }

    /**
     * Only acts while a click is pending. An empty or null mac falls back to the cached bound MAC,
     * or to "" if none: mac "" with cached "AA:BB" sends "AA:BB".
     */
    fun onMacReady(mac: String?) {
        if (pendingUnbind) {
            // Cleared before the request so further MAC updates cannot send a duplicate.
            pendingUnbind = false
            val resolvedMac = mac.takeIf { !it.isNullOrEmpty() } ?: BleDeviceCache.getBindedMac().orEmpty()
            requestUnbind(resolvedMac)
        }
    }

    fun onDeleteClicked(view: View) {
        // Nothing is shown or launched when offline.
        if (DisplayUtils.isNetworkUnreachable(this)) {
            ToastUtils.show(R.string.no_network)
            return
        }
        // With no marker connecting, this branch never reaches requestUnbind itself.
        if (!MarkerStatusControllerComponent.isMarkerConnecting()) {
            progressDialog.show()
            lifecycleScope.launch(Dispatchers.IO) {
                RequestMarkerListCoroutine(this@CyriLinDeleteActivity).start()
            }
            return
        }
        // 等待数据就绪
        val mac = CyriLinDeviceInfo.viewModel.mac.value
        // The request resumes in onMacReady once the MAC is loaded.
        if (mac.isNullOrEmpty()) {
            pendingUnbind = true
            progressDialog.show()
            lifecycleScope.launch {
                initMacCoroutine()
            }
        } else {
            requestUnbind(mac)
        }
    }

    private val progressDialog by progressDialogLazy

    /**
     * Runs on Main so the dialog and toasts stay on the UI thread, while the network call moves to
     * IO. The dialog is shown here too because the direct click path has not shown it.
     */
    internal fun requestUnbind(mac: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (progressDialog?.isShowing == false) progressDialog?.show()
            val response = withContext(Dispatchers.IO) {
                apiClient.requestUnbind(
                    AccountUtils.accountManager().account.authToken!!,
                    mac,
                )
            }
            ("requestUnbind mac:$mac response=$response").logDebug()
            // A null response counts as failure.
            if (response?.isSuccess() == true) {
                // Device steps run only while still connecting, in order: name reset, then factory
                // data, then disconnect. Otherwise only local state is cleared.
                if (MarkerStatusControllerComponent.isMarkerConnecting()) {
                    withContext(Dispatchers.IO) {
                        ResetDeviceNameCoroutine().start()
                    }
                    withContext(Dispatchers.IO) {
                        resetFactoryDataCoroutine()
                    }
                    MarkerBleManager.disconnectByMac(mac)
                }
                BleDeviceCache.removeDevice(mac, "unbind in delete activity")
                ToastUtils.show(R.string.cyrilin_delete_success)
                CyriLinDeviceInfo.viewModel.reset()
                EventBus.getDefault().post(CyriLinDeleteEvent(mac))
                finish()
            } else {
                ToastUtils.show(R.string.cyrilin_delete_failed)
            }
            // Reached on both paths, including after finish.
            progressDialog?.dismiss()
        }
    }

    override fun isPinLockable(): Boolean = false

    val apiClient by netClientLazy

    /**
     * Observing with this activity as owner ties the MAC observer to its lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cyrilin_delete)
        val toolbar: Toolbar = findViewById(R.id.cyrilin_toolbar)
        ToolbarStyler.setupToolbar(this, toolbar, R.string.cyrilin_delete_marker_title)
        findViewById<TextView>(R.id.tv_delete)
            .setOnClickListener(FragmentRoutingClickListener(this, 8))
        CyriLinDeviceInfo.viewModel.mac.observe(this, RecAiObserver(this, 2))
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
