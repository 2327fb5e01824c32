package com.obnevio.calrazo.ui

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.evernote.client.analytics.AnalyticsTracker
import com.obnevio.R

internal class RenameSaveListener (
    private val listFragment: CalraZoAudioListFragment,
    private val view: View
) : DialogInterface.OnClickListener {

    /**
     * Dismisses first, then submits the entered name and records the save event.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The name is read from calrazo_edit_name in the dialog view. An empty string is passed on
        // unchanged.
        listFragment.observeBindResult((view.findViewById<View>(R.id.calrazo_edit_name) as TextView).text.toString())
        AnalyticsTracker.track(
            "calrazo",
            "details_page",
            "change_name_save",
            null
        )
    }
}
