/*
 * Adapts a Kotlin function into an RxJava Consumer so it can be passed to subscribe calls; each
 * accepted item goes to the function, and its return value is discarded.
 */
package com.evernote.ui.long_image

class FunctionActionConsumer(val function: (Any?) -> Any?, val type: Int) : io.reactivex.functions.Consumer<Any> {
    override fun accept(value: Any) {
        // Every type value, including unlisted ones, ends in the same invoke call.
        when (type) {
            0 -> {
                function.invoke(value)
            }
            1 -> {
                function.invoke(value)
            }
            2 -> {
                function.invoke(value)
            }
            3 -> {
                function.invoke(value)
            }
            4 -> {
                function.invoke(value)
            }
            5 -> {
                function.invoke(value)
            }
            6 -> {
                function.invoke(value)
            }
            else -> {
                function.invoke(value)
            }
        }
    }
}
