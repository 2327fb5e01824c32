package com.evernote.android.ce.javascript.bridge

/**
 * Adapts a Kotlin function to js.f_2; anything the function throws reaches the caller of accept.
 */
internal class FunctionConsumer<T : Any>(private val function: (T) -> Unit) :
    js.f_2<T> {

    override fun accept(item: T) {
        function.invoke(item)
    }
}
