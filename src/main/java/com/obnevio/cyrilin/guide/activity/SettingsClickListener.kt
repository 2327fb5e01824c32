/*
 * Dispatches a dialog button click on actionType. Type 0 opens the system details page for this
 * app's package and logs at level 6 any exception from building or starting that intent. Any other
 * type forwards the dialog and the clicked button to
 * EverRecCardLiveTranscribeActivity.onDeleteRecordingConfirmed.
 */
package com.obnevio.cyrilin.guide.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.everreccard.ui.EverRecCardLiveTranscribeActivity
import logging3.Timber as Logger

/**
 * With actionType 0 the target must be an CyriLinGuideActivity; any other value needs an
 * EverRecCardLiveTranscribeActivity, or the cast throws ClassCastException.
 */
class SettingsClickListener(val target: AppCompatActivity, val actionType: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, arg1: Int) {
        when (actionType) {
            0 -> {
                (target as CyriLinGuideActivity)
                try {
                    val intent: Intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // The "package" scheme with the app's own package name selects which app's
                        // details page opens.
                        data = Uri.fromParts("package", target.applicationContext.packageName, null)
                    }
                    target.startActivity(intent)
                } catch (e: Exception) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, e, "goAppDetailSettingPage error: $e")
                    }
                }
                // This runs outside the try, so the dialog closes even when the settings page
                // fails to open.
                dialog.dismiss()
            }
            else -> {
                (target as EverRecCardLiveTranscribeActivity).onDeleteRecordingConfirmed(
                    dialog,
                    arg1
                )
            }
        }
    }
}
