/*
 * Configures a non-cancelable confirmation dialog for exporting an item. The title depends on
 * isMaterial. Confirming starts C2tExporter with the activity, type and guid, and both buttons
 * report a click event under the given action name.
 */
package com.obnevio.c2t

import android.app.Activity
import android.content.DialogInterface
import com.obnevio.R
import org.jetbrains.anko.AlertBuilder

class ExportAlertLambda(
    private val isMaterial: Boolean,
    private val activity: Activity,
    private val type: Int,
    private val guid: String,
    private val action: String
) :
    (AlertBuilder<DialogInterface>) -> Unit {

        override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            isCancelable = false
            titleResource = if (isMaterial) R.string.confirm_sure_export_material_to_et else R.string.confirm_sure_export_note_to_et
            positiveButton(R.string.apply) {
                C2tExporter.startExport(
                    activity,
                    type, guid
                )
                // Tracked after startExport is called, so the click is recorded even when the
                // export itself reports failure later.
                C2tUtils.trackEvent(action, "click_ok")
            }
            negativeButton(R.string.cancel) {
                C2tUtils.trackEvent(
                    action, "click_cancel"
                )
            }
        }
    }
}
