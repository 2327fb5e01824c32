/*
 * Adapts a Kotlin callback to an RxJava Consumer. Every branch, else included, calls the same
 * function with the input, so caseIndex has no effect on what accept does.
 */
package com.evernote.messages

import io.reactivex.functions.Consumer

public class SwitchConsumer : Consumer<Any> {
    @JvmField final val caseIndex:Int;
    @JvmField final val function:(Any?) -> Any?;

    constructor(
        function:(Any?) -> Unit,
        caseIndex:Int
    ) {
        this.caseIndex = caseIndex;
        // Erasure lets a Unit-returning function be stored as one returning Any?. Calling it still
        // yields Unit, which accept ignores.
        this.function = (function as (Any?) -> Any?);
    }

    /**
     * Any index, even a negative one or one above 11, reaches else, which makes the same call.
     */
    override public fun accept(input:Any) {
        when(caseIndex) {
            0 -> run {
                function.invoke(input);
            }
            1 -> run {
                function.invoke(input);
            }
            2 -> run {
                function.invoke(input);
            }
            3 -> run {
                function.invoke(input);
            }
            4 -> run {
                function.invoke(input);
            }
            5 -> run {
                function.invoke(input);
            }
            6 -> run {
                function.invoke(input);
            }
            7 -> run {
                function.invoke(input);
            }
            8 -> run {
                function.invoke(input);
            }
            9 -> run {
                function.invoke(input);
            }
            10 -> run {
                function.invoke(input);
            }
            11 -> run {
                function.invoke(input);
            }
            else -> run {
                function.invoke(input);
            }
        }
    }
}
