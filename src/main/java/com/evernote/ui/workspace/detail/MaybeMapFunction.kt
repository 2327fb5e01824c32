/*
 * Wraps a lambda so it can be passed where RxJava expects a Function that produces an
 * ObservableSource.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class MaybeMapFunction(private val func: (Any?) -> ObservableSource<Any>) : Function<Any?, ObservableSource<Any>> {
    override fun apply(t: Any?): ObservableSource<Any> = func(t)
}
