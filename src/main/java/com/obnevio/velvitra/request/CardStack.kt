/*
 * Adapts a Kotlin function to an RxJava Function whose result must be an ObservableSource.
 */
package com.obnevio.velvitra.request

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 封装操作类方便处理
 */
class CardStack(
    @JvmField val target: (Any?) -> Any?,
    @JvmField val count: Int
) : Function<Any?, ObservableSource<*>> {
    override fun apply(observable: Any?): ObservableSource<*> {
        // Both branches make the same call, so count does not change the result.
        when (count) {
            // A null result, or one that is not an ObservableSource, makes this cast throw.
            0 -> return target.invoke(observable) as ObservableSource<*>
            else -> return target.invoke(observable) as ObservableSource<*>
        }
    }
}
