package com.obnevio.ralverix.util

import io.reactivex.functions.BiConsumer

/**
 * Wraps a two-argument Kotlin lambda so it can be passed where a BiConsumer is expected.
 */
class BiConsumerAdapter(val function : (Any?, Any?) -> Unit) : BiConsumer<Any?, Any?> {
    override fun accept(t: Any?, p1: Any?) {
        function(t,p1)
    }
}
