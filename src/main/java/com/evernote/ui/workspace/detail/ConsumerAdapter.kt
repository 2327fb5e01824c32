/*
 * Adapts a Kotlin lambda to RxJava's Consumer and passes each accepted value to it unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Consumer

class ConsumerAdapter(private val func: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        func(t)
    }
}
