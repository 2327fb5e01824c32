/*
 * When its view is clicked, closes its dialog and opens the system location settings screen
 * through the fragment.
 */
package com.obnevio.calrazo.ui

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog

internal class LocationSettingsListener(
    private val baseFragment: CalraZoBaseFragment,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Dismissed first, so the dialog is not left open behind the settings screen.
        dialog.dismiss()
        val locationSettingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        baseFragment.startActivity(locationSettingsIntent)
    }
}
