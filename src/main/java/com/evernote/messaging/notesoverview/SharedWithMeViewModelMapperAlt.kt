/*
 * Casts the wrapped function's result to SearchStateChangedEvent for RxJava; any other result type
 * makes apply throw.
 */
package com.evernote.messaging.notesoverview

class SharedWithMeViewModelMapperAlt(
    val function: (Any?) -> Any?
) : io.reactivex.functions.Function<Any?, SharedWithMeViewModel.SearchStateChangedEvent> {
    override fun apply(t: Any?): SharedWithMeViewModel.SearchStateChangedEvent {
        return (function(t) as SharedWithMeViewModel.SearchStateChangedEvent)
    }
}
