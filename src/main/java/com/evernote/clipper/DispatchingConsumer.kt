/*
 * Adapts a stored target into an RxJava Consumer, with kind choosing how each value is handled.
 * Kinds 0 through 14 all call target as a one-argument function with the value. Any other kind
 * treats target as a Set of Subscription and calls onSubscribe on each element, ignoring the
 * value.
 */
package com.evernote.clipper

import io.reactivex.functions.Consumer
import observers.Subscription

class DispatchingConsumer(@JvmField val target: Any, @JvmField val kind: Int) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        when (kind) {
            0 -> (target as (Any?) -> Any?)(value)
            1 -> (target as (Any?) -> Any?)(value)
            2 -> (target as (Any?) -> Any?)(value)
            3 -> (target as (Any?) -> Any?)(value)
            4 -> (target as (Any?) -> Any?)(value)
            5 -> (target as (Any?) -> Any?)(value)
            6 -> (target as (Any?) -> Any?)(value)
            7 -> (target as (Any?) -> Any?)(value)
            8 -> (target as (Any?) -> Any?)(value)
            9 -> (target as (Any?) -> Any?)(value)
            10 -> (target as (Any?) -> Any?)(value)
            11 -> (target as (Any?) -> Any?)(value)
            12 -> (target as (Any?) -> Any?)(value)
            13 -> (target as (Any?) -> Any?)(value)
            14 -> (target as (Any?) -> Any?)(value)
            else -> {
                // Elements are visited in the set's own iteration order; an empty set does
                // nothing.
                for (subscription in target as Set<Subscription>) {
                    subscription.onSubscribe()
                }
            }
        }
    }
}
