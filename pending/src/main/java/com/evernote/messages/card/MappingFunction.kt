package com.evernote.messages.card

import com.evernote.ui.workspace.detail.WorkspaceDetailState

// Adapts a Kotlin function to an Rx mapping function; [invokeKey] selects the expected result type.
class MappingFunction(val delegate: (Any?) -> Any?, val invokeKey: Int) : io.reactivex.functions.Function<Any?, Any?> {

    override fun apply(input: Any?): Any? {
        // Each cast only checks the delegate's result type, and a mismatch with invokeKey throws
        // ClassCastException. Null passes every cast. Keys above 3 cast to Boolean?, like key 2.
        val result = when (this.invokeKey) {
            0 -> this.delegate.invoke(input) as HvaCarouselState?
            1 -> this.delegate.invoke(input) as String?
            2 -> this.delegate.invoke(input) as Boolean?
            3 -> this.delegate.invoke(input) as WorkspaceDetailState.Command?
            else -> this.delegate.invoke(input) as Boolean?
        }
        return result
    }
}
