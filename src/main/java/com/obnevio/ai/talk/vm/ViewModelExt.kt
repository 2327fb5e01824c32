/*
 * Launches view-model work on the IO dispatcher only when a network is reported available.
 * scopeIoLaunch reads the application from AppInitHelper and asks isNetworkAvailable. It then
 * either launches the block in viewModelScope or calls the no-network callback; by default that
 * callback reaches showNetUnavailable and shows a toast on the UI thread. Errors thrown by the
 * block, or by the launch itself, go to onErrorBlock, while cancellation is rethrown.
 */
package com.obnevio.ai.talk.vm

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import logging3.Timber as DebugLogger
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.runOnUiThread

@SuppressLint("MissingPermission")
fun isNetworkAvailable(context: Context): Boolean {
    return try {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Below API 23 only the legacy NetworkInfo availability flag is checked; newer releases
        // also need the active network to have the validated capability.
        if (Build.VERSION.SDK_INT < 23) {
            val ni: NetworkInfo = connectivityManager.activeNetworkInfo ?: return false
            ni.isAvailable
        } else {
            val network = connectivityManager.activeNetwork ?: return false
            val nc = connectivityManager.getNetworkCapabilities(network) ?: return false
            // only a validated connection counts as available
            when {
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> true
                else -> false
            }
        }
    } catch (t: Throwable) {
        // Any failure while querying connectivity is reported as no network rather than thrown.
        false
    }
}

internal fun ViewModel.scopeIoLaunch(
    block: suspend CoroutineScope.() -> Unit,
    onErrorBlock: ((Throwable) -> Unit) = IgnoreErrorHandler,
    netUnAvailable: () -> Unit = NetUnavailableAction
) {
    val application = AppInitHelper.app
    if (isNetworkAvailable(application)) {
        runCatching {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    block.invoke(this)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine ends as cancelled instead of being
                    // reported to onErrorBlock.
                    throw e
                } catch (e: Throwable) {
                    onErrorBlock(e)
                }
            }
        }.onFailure {
            // A failure of the launch call itself goes to the same error callback and is logged.
            onErrorBlock(it)
            DebugLogger.e(it) { "requestServer onFailure" }
        }
    } else {
        netUnAvailable()
    }
}

fun showNetUnavailable() {
    val application = AppInitHelper.app
    application.runOnUiThread(NetUnavailableToast)
}
