/*
 * Runnable that asks the fragment to refresh its device state when it runs.
 */
package com.obnevio.everscan.ui

internal class ScanDetailRunnable(
  private val fragment: ScanDetailFragment
) : Runnable {

  override fun run() {
    fragment.refreshDeviceState()
  }
}
