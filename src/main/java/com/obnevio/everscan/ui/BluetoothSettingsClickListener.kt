/*
 * On click, closes the given dialog and then opens the system Bluetooth settings screen through
 * the fragment.
 */
package com.obnevio.everscan.ui

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog

internal class BluetoothSettingsClickListener(
  private val fragment: ScanDetailFragment,
  private val dialog: AlertDialog
) : View.OnClickListener {

  override fun onClick(view: View) {
    dialog.dismiss()
    fragment.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
  }
}
