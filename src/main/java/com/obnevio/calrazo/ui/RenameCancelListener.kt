/*
 * On cancel, closes the dialog and records a change_name_cancel analytics event. One stateless
 * shared instance serves every use.
 */
package com.obnevio.calrazo.ui

import android.content.DialogInterface
import com.evernote.client.analytics.AnalyticsTracker

internal class RenameCancelListener private constructor() : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        AnalyticsTracker.track(
            "calrazo",
            "details_page",
            "change_name_cancel",
            null
        )
    }

    companion object {

        val instance = RenameCancelListener()
    }
}
