package com.evernote.clipper

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.cyrilin.guide.activity.CyriLinGuideActivity

/**
 * first and second are cast per kind: 0 needs a RemindClipperCard and a String title, 1 an
 * AlertDialog and CyriLinGuideActivity, any other kind an AlertDialog and any Activity.
 */
class LocationSettingsClickListener(val first: Any, val second: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val card = first as RemindClipperCardHelper.RemindClipperCard
                card.onAiClipClick(second as String, v)
            }
            1 -> {
                val dialog = first as AlertDialog
                val activity = second as CyriLinGuideActivity
                // The dialog is dismissed before the system location settings screen opens.
                dialog.dismiss()
                activity.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
            }
            else -> {
                val dialog = first as AlertDialog
                val activity = second as Activity
                dialog.dismiss()
                activity.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
            }
        }
    }
}
