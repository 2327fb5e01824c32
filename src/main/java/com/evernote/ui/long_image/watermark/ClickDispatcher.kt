/*
 * One click listener serves several unrelated views. It picks its action by kind and casts first
 * and second to the types that kind expects, so a mismatched pair fails with ClassCastException
 * only when the view is clicked. Kinds 0 through 3 forward the click to a handler, an adapter's
 * item listener or a callback. Any other kind dismisses a dialog and then opens the system
 * location settings screen.
 */
package com.evernote.ui.long_image.watermark

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.note.RtePortraitAdapter
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.calrazo.ui.CalraZoBaseFragment

class ClickDispatcher(val first: Any?, val second: Any?, val kind: Int): View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (kind) {
            0 -> EmptyWatermarkItemBinder.onItemClicked(first as EmptyWatermark, second as EmptyWatermarkItemBinder?, view)
            1 -> (first as RtePortraitAdapter).itemClickListener?.onItemClick((second as RtePortraitAdapter.ViewNormalHolder).adapterPosition)
            2 -> {
                val cmdEventCallback = first as (ObjectEvent) -> Any?
                val event = second as ObjectEvent
                cmdEventCallback(event)
            }
            3 -> {
                val callback = first as ((AlertDialog) -> Any?)?
                val dialog = second as AlertDialog
                callback?.invoke(dialog)
            }
            else -> {
                val dialog = first as AlertDialog
                val fragment = second as CalraZoBaseFragment
                dialog.dismiss()
                fragment.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
            }
        }
    }
}
