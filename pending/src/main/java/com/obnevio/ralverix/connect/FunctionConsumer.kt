package com.obnevio.ralverix.connect

import js.f_2

/**
 * Each value passed to accept goes unchanged to f.
 */
class FunctionConsumer(val f: (Any?) -> Unit): f_2<Any?> {
    override fun accept(t: Any?) {
        f(t)
    }
}
