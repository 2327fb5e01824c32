/*
 * Forwards every value, null included, to the wrapped lambda.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Consumer

class TrackingConsumer(
        val function: (Any?) -> Unit,
        val kind: Int
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // Kinds 0 through 5 and any other value all make the same call, so the result never
        // depends on kind.
        when(kind){
            0 -> function.invoke(value)
            1 -> function.invoke(value)
            2 -> function.invoke(value)
            3 -> function.invoke(value)
            4 -> function.invoke(value)
            5 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }
}
