/*
 * Handles the confirm button of a dialog. It starts fetching the material's file through the list
 * row's holder, then records the EverSCAN audio_list_pro "large" confirm event. The button index
 * is ignored.
 */
package com.obnevio.everscan.audiolist

import android.content.DialogInterface
import com.evernote.client.analytics.AnalyticsTracker
import com.obnevio.library.bean.Material

internal class ConfirmSyncClickListener(private val holder: AudioListAdapter.ChildHolder, private val material: Material) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        holder.fetchMaterialFile(material)
        AnalyticsTracker.trackEvent("EverSCAN",
                "audio_list_pro",
                "large",
                "confirm")
    }
}
