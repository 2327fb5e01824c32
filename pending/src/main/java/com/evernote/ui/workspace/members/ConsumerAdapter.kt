package com.evernote.ui.workspace.members

import js.f_2

/**
 * Wraps a Kotlin function so it can be passed where a consumer is expected.
 */
class ConsumerAdapter<T>(val function: (T) -> Unit) : f_2<T> {
    /**
     * Each value is handed to the function as is; its return is ignored, and nothing is filtered
     * or stored.
     */
    override fun accept(value: T) {
        function(value)
    }
}
