/*
 * Adapts an untyped function to an RxJava Consumer that passes each value to it and drops the
 * result.
 */
package com.obnevio.velvitra.request

class SwitchConsumerU(
    val function: Any,
    val caseIndex: Int,
) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        val handler = function
        // Every caseIndex takes the same path, and function is cast to (Any?) -> Any? only here,
        // at call time.
        when (caseIndex) {
            0 -> (handler as (Any?) -> Any?).invoke(value)
            1 -> (handler as (Any?) -> Any?).invoke(value)
            2 -> (handler as (Any?) -> Any?).invoke(value)
            else -> (handler as (Any?) -> Any?).invoke(value)
        }
    }
}
