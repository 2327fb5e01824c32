/*
 * Adapts a Kotlin function taking one nullable value into an RxJava Consumer, so it can be passed
 * wherever a Consumer is expected.
 */
package com.evernote.ui.long_image.signature

import io.reactivex.functions.Consumer

class FunctionConsumer(
    val function: (Any?) -> Unit,
    val kind: Int
) : Consumer<Any?> {

    override fun accept(t: Any?) {
        // Every branch, including else, calls function(t) the same way, so kind has no effect on
        // what accept does.
        when (kind) {
            0 -> function(t)
            1 -> function(t)
            2 -> function(t)
            3 -> function(t)
            4 -> function(t)
            5 -> function(t)
            6 -> function(t)
            7 -> function(t)
            8 -> function(t)
            9 -> function(t)
            10 -> function(t)
            else -> function(t)
        }
    }
}
