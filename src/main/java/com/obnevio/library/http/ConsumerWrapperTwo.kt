/*
 * Wraps a Kotlin function as an RxJava Consumer, passing every value, null included, straight
 * through.
 */
package com.obnevio.library.http

import io.reactivex.functions.Consumer

internal class ConsumerWrapperTwo(val function: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(obj: Any?) {
        function.invoke(obj)
    }
}
