package com.evernote.messaging.notesoverview

internal object ItemFlagSelector : (SharedWithMeAction.ChangeSortOrder) -> Boolean {
    override fun invoke(it: SharedWithMeAction.ChangeSortOrder): Boolean {
        // Reads only reverse from the action.
        return it.reverse
    }
}
