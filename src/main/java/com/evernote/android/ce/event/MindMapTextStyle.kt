/*
 * Describes a text style by format, with value defaulting to "" and richTextEditorType to 1.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class MindMapTextStyle(
        val format: String?,
        val value: String? = "",
        val richTextEditorType: Int = 1
)
