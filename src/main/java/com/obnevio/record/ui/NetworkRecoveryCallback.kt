/*
 * Reacts when the system reports that a network has become available: it logs a debug message and
 * then starts a coroutine on the main dispatcher, tied to the recording view model's scope.
 */
package com.obnevio.record.ui

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger

/**
 *
 * description 处理网络恢复
 */
class NetworkRecoveryCallback(private val recordingViewModel: RecordingViewModel) :
    ConnectivityManager.NetworkCallback() {
    /**
     * ConnectivityManager calls this on its own callback thread. Work that touches the UI is moved
     * to the main dispatcher through viewModelScope, so it is cancelled when the view model is
     * cleared.
     */
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "RecordingViewModel 网络已恢复")
        }
        recordingViewModel.viewModelScope.launch(Dispatchers.Main) {
        }
    }
}
