/*
 * Wraps a Kotlin function as an RxJava Consumer for subscribe calls; each emitted item is passed
 * to it and the function's return value is dropped.
 */
package com.evernote.ui.long_image

class TmpFunctionConsumer(val function: (Any?) -> Any?, val type: Int) : io.reactivex.functions.Consumer<Any> {
    override fun accept(value: Any) {
        // The type only selects a branch; all branches, including else, make the same invoke call,
        // so behavior is the same for any type.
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
