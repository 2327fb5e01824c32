/*
 * Shows the scan layout with a white status bar, logs each connection state that
 * MarkerBleManager.stateFlow emits while the lifecycle scope is active, and then asks
 * MarkerBleManager to connect to one fixed device address.
 */
package com.obnevio.cyrilin.ui

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.cyrilin.ble.MarkerBleManager
import cyrilin.model.BleConnectionState
import kotlinx.coroutines.launch

class CyriLinCoreActivity : EvernoteFragmentActivity() {
    /**
     * Returning false keeps this screen out of the PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.cyrilin_start_scan_activity)

        // Launched in lifecycleScope, so collection stops when the activity is destroyed.
        lifecycleScope.launch {
            MarkerBleManager.stateFlow.collect {
                Log.d("~~~", "state changed to : $it")
                when (it) {
                    is BleConnectionState.ReadyToTalk -> {
                    }
                    else -> {}
                }
            }
        }

        MarkerBleManager.connect("88:22:B2:2F:53:7C", null)

    }
}
