/*
 * Exposes a Kotlin function that returns an ObservableSource as an untyped RxJava Function,
 * returning the source unchanged.
 */
package com.evernote.task.ui.presenter

class FunctionAdapter(private val target: (Any?) -> io.reactivex.ObservableSource<*>) :
        io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(it: Any?): Any? {
        return target.invoke(it)
    }
}
