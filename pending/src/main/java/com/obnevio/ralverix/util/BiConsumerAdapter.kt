package com.obnevio.ralverix.util

import js.b_2

/**
 * Wraps a two-argument Kotlin lambda so it can be passed where a b_2 is expected.
 */
class BiConsumerAdapter(val function : (Any?, Any?) -> Unit) : b_2<Any?, Any?> {
    override fun accept(t: Any?, p1: Any?) {
        function(t,p1)
    }
}
