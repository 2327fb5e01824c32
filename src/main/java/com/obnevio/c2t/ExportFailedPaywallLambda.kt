/*
 * Shows a non-cancelable export-failed alert with an upgrade message, then records a paywall
 * "show" event named after the item type.
 */
package com.obnevio.c2t

import android.app.Activity
import com.obnevio.R
import org.jetbrains.anko.alert

class ExportFailedPaywallLambda(private val type: Int) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        activity.alert {
            isCancelable = false
            titleResource = R.string.export_failed
            messageResource = R.string.export_failed_upgrade_et
            positiveButton(R.string.ok) { }
        }.show()
        // C2tExporter.isMaterial decides between the material and note event names for the same
        // type code.
        C2tUtils.trackEvent(
            if (C2tExporter.isMaterial(type)) "material_export_failed_et_paywall" else "note_export_failed_et_paywall",
            "show"
        )
    }
}
