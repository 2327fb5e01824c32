/*
 * Reports whether the device has a validated network, either on demand through the connectivity
 * service or continuously via a callback that posts RxBusNetworkState on the event bus. The
 * callback keeps its own set of validated networks, separate from the on-demand check, and posts
 * nothing until registerCallback has run.
 */
package com.obnevio.task.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.evernote.Evernote
import com.obnevio.rxbus.RxBus as EventBus

object NetworkUtil {

  @JvmStatic
  fun isNetworkConnected(): Boolean {
    // Any failure yields false; on M and later the validated flag returns from the function
    // directly inside the lambda.
    return runCatching {
      val cm =
        Evernote.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        cm.activeNetworkInfo?.isAvailable ?: false
      } else {
        cm.activeNetwork?.let { nw ->
          cm.getNetworkCapabilities(nw)?.let {
            return it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
          }
        } ?: false
      }
    }.getOrNull() ?: false
  }

  private val networkCallback: NetworkStateCallback by lazy { NetworkStateCallback() }

  @JvmStatic
  fun registerCallback() {
    runCatching {
      val cm = Evernote.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      // Unregistering first keeps repeated calls from registering the shared callback twice; the
      // platform's exception for a never-registered callback is swallowed here.
      runCatching {
        cm.unregisterNetworkCallback(networkCallback)
      }
      val networkRequest =
        NetworkRequest.Builder().build()
      cm.registerNetworkCallback(networkRequest, networkCallback)
    }
  }

  class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
    private var connected = false
    private val validatedNetworks = HashSet<Network>()
    override fun onCapabilitiesChanged(
      network: Network,
      networkCapabilities: NetworkCapabilities
    ) {
      super.onCapabilitiesChanged(network, networkCapabilities)
      val validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
      if (validated) validatedNetworks.add(network) else validatedNetworks.remove(network)
      // Connected means at least one tracked network is validated, so one of two networks losing
      // validation posts nothing.
      val now = validatedNetworks.isNotEmpty()
      if (connected != now) {
        connected = now
        EventBus.getDefault().post(RxBusNetworkState(now))
      }
    }

    override fun onLost(network: Network) {
      super.onLost(network)
      validatedNetworks.remove(network)
      connected = validatedNetworks.isNotEmpty()
      // A loss always posts the remaining state, even when it matches the last posted state.
      EventBus.getDefault().post(RxBusNetworkState(connected))
    }
  }
}
