/*
 * Gives four video tag kinds, each mapped to a fixed string in type.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
enum class VideoTagType(val type: String) {
    TEXT("text"),
    EMPTY_TAG("emptyTag"),
    VIDEO_SHOT("videoShot"),
    SHOT_AND_TEXT("shotAndText")
}
