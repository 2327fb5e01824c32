package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

/**
 * Same text, for example when only the order changed, keeps the new event as it is.
 */
object SearchStateReducer : BiFunction<WorkspaceEvent.Search, WorkspaceEvent.Search, WorkspaceEvent.Search> {
    // A changed text marks the new search as delayed.
    override fun apply(old: WorkspaceEvent.Search, new: WorkspaceEvent.Search) =
            if (old.enteredText != new.enteredText) new.copy(delaySearch = true) else new
}
