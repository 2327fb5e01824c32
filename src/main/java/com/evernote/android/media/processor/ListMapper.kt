/*
 * An RxJava Function that runs one function and checks its result against a type picked by an
 * integer kind, so one class can serve several stages.
 */
package com.evernote.android.media.processor

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterState
import com.evernote.ui.workspace.list.WorkspacesListState
import java.util.ArrayList

// Applies the function and casts its result to the type expected for the given kind.
class ListMapper(
    private val function: (Any?) -> Any?,
    private val kind: Int
) : io.reactivex.functions.Function<Any?, Any?> {
    /**
     * Kinds 0 to 5 have named casts; any other value falls through to ArrayList.
     */
    companion object {
        const val ALL_LIVE_PAGES = 0
        const val BIZ_FILTER_STATE = 1
        const val DESCR_NOTES_WITH_IMAGES = 2
        const val FETCH_SNIPPETS = 3
        const val GET_BUSINESS_NOTES = 4
        const val GET_FILTERED = 5
    }

    /**
     * A result of the wrong type, or a null result, fails the cast and throws from apply. For
     * example, kind 5 with a function that returns a plain List fails, and so does an unknown kind
     * with a LinkedList.
     */
    override fun apply(input: Any?) = when (kind) {
        ALL_LIVE_PAGES -> function(input) as io.reactivex.ObservableSource<*>
        BIZ_FILTER_STATE -> function(input) as SharedWithMeFilterState
        DESCR_NOTES_WITH_IMAGES -> function(input) as io.reactivex.ObservableSource<*>
        FETCH_SNIPPETS -> function(input) as io.reactivex.ObservableSource<*>
        GET_BUSINESS_NOTES -> function(input) as io.reactivex.ObservableSource<*>
        GET_FILTERED -> function(input) as WorkspacesListState
        else -> function(input) as ArrayList<*>
    }
}
