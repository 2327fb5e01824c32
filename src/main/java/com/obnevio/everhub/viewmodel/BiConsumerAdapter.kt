/*
 * Lets a two-argument Kotlin lambda act as an RxJava BiConsumer, discarding its result.
 */
package com.obnevio.everhub.viewmodel

import io.reactivex.functions.BiConsumer

class BiConsumerAdapter(@JvmField val function: (Any?, Any?) -> Any?) : BiConsumer<Any?, Any?> {
    override fun accept(t: Any?, u: Any?) {
        function(t, u)
    }
}
