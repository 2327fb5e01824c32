/*
 * Adapts a stored target to an RxJava Consumer. For count 0 to 12 the target is cast to a function
 * and called with the value. Any other count treats the target as a Task and sets isVirtual to the
 * negation of the Boolean value.
 */
package com.obnevio.velvitra.request

import com.evernote.task.model.Task
import io.reactivex.functions.Consumer

/**
 * 封装操作类方便处理
 */
class PremiumPurchaseClickListener(
    @JvmField val target: Any,
    @JvmField val count: Int
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // Example: count 13 with value true sets isVirtual to false; a value that is not a Boolean
        // there makes the cast throw.
        when (count) {
            0 -> (target as (Any?) -> Any?).invoke(value)
            1 -> (target as (Any?) -> Any?).invoke(value)
            2 -> (target as (Any?) -> Any?).invoke(value)
            3 -> (target as (Any?) -> Any?).invoke(value)
            4 -> (target as (Any?) -> Any?).invoke(value)
            5 -> (target as (Any?) -> Any?).invoke(value)
            6 -> (target as (Any?) -> Any?).invoke(value)
            7 -> (target as (Any?) -> Any?).invoke(value)
            8 -> (target as (Any?) -> Any?).invoke(value)
            9 -> (target as (Any?) -> Any?).invoke(value)
            10 -> (target as (Any?) -> Any?).invoke(value)
            11 -> (target as (Any?) -> Any?).invoke(value)
            12 -> (target as (Any?) -> Any?).invoke(value)
            else -> (target as Task).isVirtual = !(value as Boolean)
        }
    }
}
