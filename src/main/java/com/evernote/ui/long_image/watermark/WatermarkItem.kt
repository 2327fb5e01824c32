/*
 * Wraps a VIP large-image watermark with a mutable selection flag. It derives the display
 * typeface, text color and user-limit status from the entity.
 */
package com.evernote.ui.long_image.watermark

import android.graphics.Color
import android.graphics.Typeface
import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip
import material.LimitType
import java.util.Locale

open class WatermarkItem(val vip: MaterialVip<LargeImageWaterMark>, var selected: Boolean) {

    val typeface: Typeface
        get() {
            // Matching ignores case, so "Serif" gives SERIF; a null entity, a null wordForm or an
            // unknown name gives DEFAULT.
            return vip.entity?.wordForm?.lowercase(Locale.getDefault())?.let {
                when (it) {
                    "sans" -> Typeface.SANS_SERIF
                    "serif" -> Typeface.SERIF
                    "monospace" -> Typeface.MONOSPACE
                    else -> Typeface.DEFAULT
                }
            } ?: return Typeface.DEFAULT
        }

    val color: Int
        get() {
            // A null color falls back to #BABABA, and so does any string parseColor throws on,
            // such as "red-ish".
            return try {
                vip.entity?.color?.let { Color.parseColor(it) }
                    ?: return Color.parseColor("#BABABA")
            } catch (e: Throwable) {
                Color.parseColor("#BABABA")
            }
        }

    open fun hasUserLimit(): Boolean {
        // True only when the limit map exists and contains the DEFAULT limit type key; a null map
        // counts as no limit.
        return vip.userLimitMap?.containsKey(LimitType.DEFAULT.type) ?: false
    }
}
