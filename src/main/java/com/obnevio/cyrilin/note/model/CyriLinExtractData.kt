/*
 * Parcelable extract of book text tied to a book guid, with a marker color, a time and an optional
 * page. Its color is formatted as a #RRGGBB string and then passed to MarkerColors.toAppColor
 * together with a fixed default string.
 */
package com.obnevio.cyrilin.note.model

import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.cyrilin.setting.MarkerColors
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class CyriLinExtractData(
    val bookGuid: String,
    val color: Int,
    val content: String,
    val time: Long,
    val page: String? = null
) : Parcelable {
    companion object {
        const val DEFAULT_SSC_ID = "1111-1111-1111-1111"

        // Formats the RGB part of a color as "#RRGGBB"; empty for null or on failure
        fun formatHexColor(color: Int?): String {
            return runCatching {
                if (color != null) {
                    // Masking drops the alpha byte, so 0xFF112233 becomes "#112233" and a negative
                    // int still formats as six hex digits.
                    val tempColor = color and 0xFFFFFF
                    String.format("#%06X", tempColor)
                } else {
                    ""
                }
            }.getOrDefault("")
        }
    }

    fun toHexColor(): String {
        return MarkerColors.toAppColor(formatHexColor(color), "#00000001")
    }

    /**
     * Reports only the content length, not the text, unlike toString.
     */
    fun toSimpleString(): String {
        return "CyriLinExtractData(bookGuid='$bookGuid', contentL='${content.length}', time=$time)"
    }

    override fun toString(): String {
        return "CyriLinExtractData(bookGuid='$bookGuid', color=$color, content='$content', time=$time, page=$page)"
    }
}
