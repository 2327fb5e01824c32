/*
 * Forwards each RxJava two-argument callback to the wrapped function, discarding its return value.
 */
package com.evernote.notebook

import io.reactivex.functions.BiConsumer
import app.functional.BinaryFunction

class BiConsumerAdapter: BiConsumer<Any?, Any?> {
    @JvmField
    val function: BinaryFunction<Any?, Any?, Any?>

    constructor(function: BinaryFunction<Any?, Any?, Any?>) {
        this.function = function
    }

    /**
     * Final, so subclasses cannot change the forwarding.
     */
    final override fun accept(t: Any?, t2: Any?) {
        function.invoke(t, t2)
    }
}
