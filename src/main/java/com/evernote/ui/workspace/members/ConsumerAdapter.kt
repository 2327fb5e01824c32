package com.evernote.ui.workspace.members

import io.reactivex.functions.Consumer

/**
 * Wraps a Kotlin function so it can be passed where a consumer is expected.
 */
class ConsumerAdapter<T>(val function: (T) -> Unit) : Consumer<T> {
    /**
     * Each value is handed to the function as is; its return is ignored, and nothing is filtered
     * or stored.
     */
    override fun accept(value: T) {
        function(value)
    }
}
