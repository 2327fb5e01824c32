/*
 * Adapts a Kotlin function to RxJava's Consumer, so accept hands each value, null included,
 * straight to f.
 */
package com.obnevio.ralverix.connect

import io.reactivex.functions.Consumer

class FunctionConsumer(val f: (Any?) -> Unit): Consumer<Any?> {
    override fun accept(t: Any?) {
        f(t)
    }
}
