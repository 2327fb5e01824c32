package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import reactive.ObservableSource
import callbacks.Function2

class TransformAdapter(
    val transform: UnaryFunction<*, *>,
    val kind: Int
) : Function2<Any?, Any?> {

    override fun apply(t: Any?): Any? {
        // Kind 1 expects a String-returning function; every other kind expects an ObservableSource
        // result.
        return when (kind) {
            1 -> (transform as UnaryFunction<Any?, String?>).invoke(t)
            else -> (transform as UnaryFunction<Any?, ObservableSource<out Any?>>).invoke(t)
        }
    }
}
