/*
 * Wraps an untyped function as an RxJava Consumer; whatever caseIndex is, accept casts function
 * and calls it with the value.
 */
package com.obnevio.velvitra.request

class SwitchConsumerV(
    val function: Any,
    val caseIndex: Int,
) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        val handler = function
        when (caseIndex) {
            0 -> (handler as (Any?) -> Any?).invoke(value)
            else -> (handler as (Any?) -> Any?).invoke(value)
        }
    }
}
