package com.evernote.android.ce.javascript.bridge

/**
 * Adapts a Kotlin function to io.reactivex.functions.Consumer; anything the function throws reaches the caller of accept.
 */
internal class FunctionConsumer<T : Any>(private val function: (T) -> Unit) :
    io.reactivex.functions.Consumer<T> {

    override fun accept(item: T) {
        function.invoke(item)
    }
}
