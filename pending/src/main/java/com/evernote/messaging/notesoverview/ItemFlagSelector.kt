package com.evernote.messaging.notesoverview

object ItemFlagSelector : (SharedWithMeAction.ChangeSortOrderAction) -> Boolean {
    override fun invoke(it: SharedWithMeAction.ChangeSortOrderAction): Boolean {
        // Reads only isReverse from the action.
        return it.isReverse
    }
}
