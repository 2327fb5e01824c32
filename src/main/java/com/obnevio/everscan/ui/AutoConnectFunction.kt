/*
 * Handles a click on the scan detail screen. A paying account either gets a location permission
 * request or, once that permission is held, launches StartScanActivity with the device's
 * everScanType as the "type" extra. Any other account is sent to the tier carousel for PRO.
 */
package com.obnevio.everscan.ui

import android.content.Intent
import android.view.View
import logging3.Timber as Logger
import accountutils.isPayingUser
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper as PermissionManager
import com.evernote.ui.NewTierCarouselActivity
import app.image.ServiceLevel

internal class AutoConnectFunction(
  private val fragment: ScanDetailFragment
) : Function1<View, Unit> {

  override fun invoke(p1: View) {
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "[SCAN_PEN] - " + "everscan isPayingUser = ${fragment.account.isPayingUser()}")
    }

    // isPayingUser() is called again here, separately from the call inside the log message.
    if (fragment.account.isPayingUser()) {
      // When the permission is missing, only the request is made and this click does not open the
      // scan screen.
      if (!PermissionManager.getInstance().hasPermission(Permission.LOCATION)) {
        PermissionManager.getInstance().requestPermission(Permission.LOCATION, fragment.requireActivity())
      } else {
        val context = fragment.requireContext()
        // deviceInfo must be non-null at this point, or `!!` throws NullPointerException.
        val everScanType = fragment.deviceInfo!!.everScanType
        val intent = Intent(context, StartScanActivity::class.java)
        intent.putExtra("type", everScanType)
        context.startActivity(intent)
      }
    } else {
      // Non-paying accounts go to the upgrade screen with ServiceLevel.PRO and "everscan" as the
      // last argument.
      fragment.startActivity(NewTierCarouselActivity.createIntent(
        fragment.account,
        fragment.requireContext(),
        true,
        ServiceLevel.PRO,
        "everscan"))
    }
  }
}
