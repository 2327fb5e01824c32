/*
 * Merges a previous search-state event into the next one, keeping the old groups while the new
 * search is running. Arguments of any other type fail the casts.
 */
package com.evernote.messaging.notesoverview

object ViewStateMerger : io.reactivex.functions.BiFunction<Any?, Any?, Any?> {
    override fun apply(old: Any, new: Any): Any {
        old as SharedWithMeViewModel.SearchStateChangedEvent
        new as SharedWithMeViewModel.SearchStateChangedEvent
        return SharedWithMeViewModel.SearchStateChangedEvent(
                request = new.request,
                groups = if (new.isSearching) old.groups else new.groups,
                inAnotherSearch = new.isSearching || old.request.id > new.request.id,
                isFirstSearch = old.isFirstSearch && new.isSearching
        )
    }
}
