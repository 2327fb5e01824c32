/*
 * Describes a template web view page by hash, page name and title, with originalJson set by
 * OpenTemplateWebViewEventAdapter to hold the source JSON.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class OpenTemplateWebViewEvent(
    var hash: String,
    var pagename: String,
    var title: String
) : CeEvent(), Serializable {
    var originalJson: String = ""
    fun isPreview() = pagename == "preview"
    companion object {
        fun buildPreviewEvent() = OpenTemplateWebViewEvent("#/preview", "preview", "")
    }
}
