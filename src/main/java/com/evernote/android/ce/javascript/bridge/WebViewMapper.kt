/*
 * Applies a function and casts its result to WebViewSource, allowing null.
 */
package com.evernote.android.ce.javascript.bridge

class WebViewMapper(private val function: Function1<Any?, Any?>): io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        return function.invoke(value) as WebViewSource?
    }
}
