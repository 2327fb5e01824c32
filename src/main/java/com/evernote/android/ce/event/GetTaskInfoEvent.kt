/*
 * An event carrying one guid and marked for a Moshi adapter. equals and hashCode use only guid, so
 * events with the same guid compare equal and hash alike.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetTaskInfoEvent(val guid: String) : CeEvent() {
    override fun toString(): String {
        return "GetTaskInfoEvent(guid=$guid)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetTaskInfoEvent) return false

        if (guid != other.guid) return false

        return true
    }

    override fun hashCode(): Int {
        return guid.hashCode()
    }
}
