/*
 * Event carrying a hash and a page name, where isPreview is true only for the page name "preview".
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
internal class CloseTemplateWebViewEvent(
    val hash: String,
    val pagename: String
) : CeEvent() {
    fun isPreview() = pagename == "preview"
}
