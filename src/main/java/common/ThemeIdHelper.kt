package common

import com.evernote.ui.long_image.theme.ThemeData
import com.evernote.ui.long_image.watermark.WatermarkItem

/**
 * The material ids the long-image preview reports in its tracking events (theme_id,
 * watermark_id); 0, the id of the "no theme" entry, when nothing is chosen.
 */
object ThemeIdHelper {

    @JvmStatic
    fun getThemeId(theme: ThemeData?): Int = theme?.materialVip?.id ?: 0

    @JvmStatic
    fun getWatermarkId(watermark: WatermarkItem?): Int = watermark?.vip?.id ?: 0
}
