/*
 * Gives two source kinds, each paired with a fixed string in type.
 */
package com.obnevio.honorCollect.model

import androidx.annotation.Keep

@Keep
enum class SourceType(val type: String) {
    BACK_IMG("backImg"),
    WRITING_TRACE("writingTrace")
}
