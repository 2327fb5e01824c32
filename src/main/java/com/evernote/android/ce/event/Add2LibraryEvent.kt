/*
 * Event holding a hash, url and reference, with hand-written value equality over all three strings
 * so that equal events hash alike.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Add2LibraryEvent(
    val hash: String,
    val url: String,
    val reference: String,
) : CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Add2LibraryEvent) return false

        if (hash != other.hash) return false
        if (url != other.url) return false
        if (reference != other.reference) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hash.hashCode()
        result = 31 * result + url.hashCode()
        // Folds the three string hashes in field order with multiplier 31; reordering the fields
        // changes the hash but not equality.
        result = 31 * result + reference.hashCode()
        return result
    }

    override fun toString(): String {
        return "Add2LibraryEvent(hash=$hash, url=$url, reference=$reference)"
    }
}
