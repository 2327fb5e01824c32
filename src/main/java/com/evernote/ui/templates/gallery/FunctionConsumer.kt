/*
 * Wraps a Kotlin function as an RxJava Consumer that forwards every accepted value.
 */
package com.evernote.ui.templates.gallery

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
