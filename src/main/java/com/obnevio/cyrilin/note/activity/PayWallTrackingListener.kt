package com.obnevio.cyrilin.note.activity

import android.view.View
import androidx.fragment.app.DialogFragment
import app.sync.SyncUtils
import com.evernote.client.tracker.Tracker
import com.obnevio.paywall.dialog.PayWallDialogFragment

/** Tracks what the user does with the paywall that a locked theme or watermark opened (close, detail, upgrade). */
class PayWallTrackingListener(
    private val themeId: String?,
    private val watermarkId: String?,
    private val activity: CyriLinShareActivity
) : PayWallDialogFragment.PayWallCallback {

    private fun track(action: String) {
        val params = HashMap<String, String>()
        themeId?.let { params["theme_id"] = it }
        watermarkId?.let { params["watermark_id"] = it }
        params["note_id"] = activity.loadNoteGuid()
        SyncUtils.putUserId(params, "user_id")
        Tracker.trackEvent("sharing_convert_picture", action, "peanuts_sharenote_background", null, params)
    }

    override fun onClose() = track("dismissed_upsell")

    override fun onDetailClick() = track("show_privilege")

    override fun onUpgrade(dialog: DialogFragment) = track("accepted_upsell")

    // coin use and protocol clicks send no event
    override fun onEvercoinUse() {}

    override fun onProtocolClick(v: View) {}
}
