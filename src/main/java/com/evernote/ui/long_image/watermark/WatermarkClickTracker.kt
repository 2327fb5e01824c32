/*
 * On a watermark tap, the fragment handles the click first. The tracker then sends a
 * click_watermark event with theme, watermark and optional note ids.
 */
package com.evernote.ui.long_image.watermark

import com.evernote.client.tracker.Tracker
import app.sync.SyncUtils
import common.ThemeIdHelper

internal class WatermarkClickTracker(
    private val fragment: WatermarkSelectorFragment
) : (WatermarkItem, Boolean) -> Unit {

    override fun invoke(watermarkItem: WatermarkItem, selected: Boolean) {
        fragment.onWatermarkClicked(watermarkItem)
        // Both ids become strings because the parameter map holds only strings.
        val themeId = ThemeIdHelper.getThemeId(fragment.themeViewModel.selectedTheme.value).toString()
        val style = ThemeIdHelper.getWatermarkId(watermarkItem).toString()
        val guid = fragment.guid
        val params = HashMap<String, String>()
        params["theme_id"] = themeId
        params["watermark_id"] = style
        // note_id is left out when the fragment has no guid, rather than sent as empty.
        if (guid != null) {
            params["note_id"] = guid
        }
        // SyncUtils adds the user id under the key given here, before the event is sent.
        SyncUtils.putUserId(params, "user_id")
        Tracker.trackEvent(
            "sharing_convert_picture",
            "preview_picture",
            "click_watermark",
            null,
            params
        )
    }
}
