/*
 * Adapts a two-argument Kotlin function to an RxJava BiConsumer and ignores its result.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiConsumer

class BiConsumerWrapper(private val function: (Any?, Any?) -> Any?): BiConsumer<Any?, Any?> {

    override fun accept(t: Any?, u: Any?) {
        function(t,u)
    }
}
