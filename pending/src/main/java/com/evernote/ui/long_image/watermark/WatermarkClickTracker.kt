package com.evernote.ui.long_image.watermark

import com.evernote.client.tracker.Tracker
import themeutil.themeId

internal class WatermarkClickTracker(
    private val fragment: WatermarkSelectorFragment
) : (WatermarkItem, Boolean) -> Unit {

    override fun invoke(watermarkItem: WatermarkItem, selected: Boolean) {
        // The selection change is passed on before the event is built; the selected flag is not
        // used.
        fragment.notifySelectionChanged(watermarkItem)
        val themeId = fragment.themeViewModel.themeLiveData.value.themeId().toString()
        val style = com.davemorrissey.labs.subscaleview.c_2.j(watermarkItem).toString()
        val guid = fragment.guid
        val params = HashMap<String, String>()
        params["theme_id"] = themeId
        params["watermark_id"] = style
        // note_id is sent only when the fragment has a guid; theme_id and watermark_id are always
        // present.
        if (guid != null) {
            params["note_id"] = guid
        }
        androidx.core.content.a_2.j(params, "user_id")
        Tracker.trackEvent(
            "sharing_convert_picture",
            "preview_picture",
            "click_watermark",
            null,
            params
        )
    }
}
