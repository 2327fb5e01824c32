/*
 * Shares one click listener among three dialogs and switches on kind: 0 sends the click to the
 * upgrade center fragment, 1 opens the system app-details settings page for this app, and any
 * other value goes to the real-time transcription fragment's stop handler. The target is cast to
 * the type its kind expects.
 */
package com.obnevio.calrazo.ui.upgrade

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.obnevio.everreccard.ui.EverRecCardHomeActivity
import com.obnevio.everscan.ui.transcription.TranscriptionRealTimeFragment
import logging3.Timber as Logger

class UpgradeMultiClickListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                CalraZoUpgradeCenterFragment.onOtherDialogButtonClick(target as CalraZoUpgradeCenterFragment, dialog, which)
            }
            1 -> {
                val activity = target as EverRecCardHomeActivity
                // If startActivity throws, for example when no activity handles the intent, the
                // error is only logged and the dialog is still dismissed.
                try {
                    val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    // A "package" URI with this app's package name makes the settings screen open
                    // this app's own details.
                    localIntent.data = Uri.fromParts("package", activity.applicationContext.packageName, null)
                    activity.startActivity(localIntent)
                } catch (localException: Exception) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.logWithoutTag(6, null, localException, "goAppDetailSettingPage error: $localException")
                    }
                }
                dialog.dismiss()
            }
            else -> {
                TranscriptionRealTimeFragment.onStopDialogConfirmed(target as TranscriptionRealTimeFragment, dialog, which)
            }
        }
    }

}
