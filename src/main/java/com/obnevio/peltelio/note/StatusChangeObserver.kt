package com.obnevio.peltelio.note

import com.evernote.note.composer.richtext.ce.beans.StatusChangeData

internal class StatusChangeObserver(private val fragment: AIMediaNoteFragment) :
    (StatusChangeData) -> Unit {
    override fun invoke(statusData: StatusChangeData) {
        // The dispatcher is updated first. onStatusChanged still runs when
        // commandDispatcher is null.
        fragment.commandDispatcher?.setStatusChange(statusData)
        fragment.onStatusChanged(statusData)
    }
}
