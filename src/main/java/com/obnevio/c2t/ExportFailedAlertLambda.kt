/*
 * Shows a non-cancelable export-failed message whose only button closes it.
 */
package com.obnevio.c2t

import android.app.Activity
import com.obnevio.R
import org.jetbrains.anko.alert

object ExportFailedAlertLambda : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        activity.alert {
            isCancelable = false
            messageResource = R.string.export_failed
            positiveButton(R.string.ok) { }
        }.show()
    }
}
