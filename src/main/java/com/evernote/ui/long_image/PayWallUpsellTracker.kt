/*
 * Reports how the user responds to the paywall opened from the long-image preview. Closing it,
 * viewing details and upgrading each send one tracking event with the same category and label.
 * Each of these three builds its parameter map the same way: theme, watermark and note ids are
 * added only when non-null, then the user id. The coin-use and protocol-click callbacks send
 * nothing.
 */
package com.evernote.ui.long_image

import android.view.View
import androidx.fragment.app.DialogFragment
import com.evernote.client.tracker.Tracker
import com.obnevio.paywall.dialog.PayWallDialogFragment
import app.sync.SyncUtils as TrackingParams
import java.util.HashMap

class PayWallUpsellTracker(
    val themeId: String?,
    val watermarkId: String?,
    val activity: LongImagePreviewActivity
) : PayWallDialogFragment.PayWallCallback {
    override fun onClose() {
        // The note id is read from the activity when the callback fires, not stored at
        // construction; a null id is left out of the map.
        val noteId = LongImagePreviewActivity.getNoteId(activity)
        val map = HashMap<String, String>()
        if (themeId != null) {
            map["theme_id"] = themeId
        }
        if (watermarkId != null) {
            map["watermark_id"] = watermarkId
        }
        if (noteId != null) {
            map["note_id"] = noteId
        }
        // Adds the user id to the map under the user_id key before the event is sent.
        TrackingParams.putUserId(map, "user_id")
        Tracker.trackEvent("sharing_convert_picture", "dismissed_upsell", "peanuts_sharenote_background", null, map)
    }

    override fun onDetailClick() {
        val noteId = LongImagePreviewActivity.getNoteId(activity)
        val map = HashMap<String, String>()
        if (themeId != null) {
            map["theme_id"] = themeId
        }
        if (watermarkId != null) {
            map["watermark_id"] = watermarkId
        }
        if (noteId != null) {
            map["note_id"] = noteId
        }
        TrackingParams.putUserId(map, "user_id")
        Tracker.trackEvent("sharing_convert_picture", "show_privilege", "peanuts_sharenote_background", null, map)
    }

    override fun onEvercoinUse() {
    }

    override fun onProtocolClick(view: View) {
    }

    override fun onUpgrade(fragment: DialogFragment) {
        val noteId = LongImagePreviewActivity.getNoteId(activity)
        val map = HashMap<String, String>()
        if (themeId != null) {
            map["theme_id"] = themeId
        }
        if (watermarkId != null) {
            map["watermark_id"] = watermarkId
        }
        if (noteId != null) {
            map["note_id"] = noteId
        }
        TrackingParams.putUserId(map, "user_id")
        // The three tracked callbacks differ only in the action name: dismissed_upsell,
        // show_privilege and accepted_upsell.
        Tracker.trackEvent("sharing_convert_picture", "accepted_upsell", "peanuts_sharenote_background", null, map)
    }

}
