/*
 * Adapts a Kotlin function to an Rx Consumer, discarding its result.
 */
package com.evernote.android.ce.javascript.bridge

class LambdaConsumer(private val function: Function1<Any?, Any?>): io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        function.invoke(value)
    }
}
