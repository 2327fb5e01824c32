/*
 * Adapts an app-level single-argument function to an RxJava Function, used either as a String
 * mapper or as an ObservableSource mapper.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class TransformAdapter(
    val transform: UnaryFunction<*, *>,
    val kind: Int
) : Function<Any?, Any?> {

    override fun apply(t: Any?): Any? {
        // Kind 1 and every other kind both call transform with t and return its result unchanged.
        // The casts are unchecked, so kind changes only the declared result type.
        return when (kind) {
            1 -> (transform as UnaryFunction<Any?, String?>).invoke(t)
            else -> (transform as UnaryFunction<Any?, ObservableSource<out Any?>>).invoke(t)
        }
    }
}
