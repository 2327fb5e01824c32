/*
 * Dialog button handler that picks one of five actions by the integer type. Type 0 runs a
 * firmware-dialog confirm on the setting activity, 1 closes the quick-connect activity, and 2
 * opens app-details settings from the device activity. Type 3 passes the click to the translate
 * fragment's transcription handler, and any other value finishes the recording activity. target is
 * cast in each branch, so its class must match the type, and branches 0 to 2 assert that the
 * dialog is non-null.
 */
package com.obnevio.everheadset.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.cyrilin.scan.activity.CyriLinQuickConnectActivity
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.record.ui.RecordingActivity
import logging3.Timber as AppLogger

class ConfirmActionListener(
    private val target: Any,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            // with() makes SoldeLioSettingActivity's companion object the implicit receiver while
            // the confirm call runs.
            0 -> with(SoldeLioSettingActivity) { (target as SoldeLioSettingActivity).onFirmwareDialogConfirm(dialog!!, which) }
            1 -> onActionClick((target as CyriLinQuickConnectActivity), dialog!!)
            2 -> openAppDetailSettings(target as EverRecCardDeviceActivity, dialog!!)
            // Passes the dialog through without a non-null assertion, so null handling is left to
            // the fragment.
            3 -> TranslateFragment.onTranscription(target as TranslateFragment, dialog, which)
            else -> (target as RecordingActivity).finish()
        }
    }

    private fun onActionClick(activity: BetterFragmentActivity, dialog: DialogInterface) {
        dialog.dismiss()
        activity.finish()
    }

    private fun openAppDetailSettings(
        activity: EverRecCardDeviceActivity,
        dialog: DialogInterface
    ) {
        // A failure to start the settings screen is caught and logged, so the dialog below is
        // still dismissed.
        try {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.fromParts("package", activity.applicationContext.packageName, null)
            activity.startActivity(intent)
        } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, e, "goAppDetailSettingPage error: $e")
            }
        }
        dialog.dismiss()
    }
}
