/*
 * Event carrying template content with optional version, title and source, with hand-written
 * equality over all four fields so equal events hash alike.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApplyPersonalTemplateEvent(
    val version: String?,
    val title: String?,
    val content: String,
    val source: String?,
) : CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApplyPersonalTemplateEvent) return false

        if (version != other.version) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0, so a null field and a value whose hash is 0 collide, while
        // equals still tells them apart.
        var result = version?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + content.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApplyPersonalTemplateEvent(version=$version, title=$title, content=$content, source=$source)"
    }
}
