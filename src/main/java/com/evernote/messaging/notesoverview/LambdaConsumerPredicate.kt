/*
 * Adapts one Kotlin function to both an RxJava Consumer and a Predicate, so a single instance can
 * serve either role. In both methods every caseIndex leads to the same call, function(t), so the
 * index does not change behaviour.
 */
package com.evernote.messaging.notesoverview

class LambdaConsumerPredicate(
    val function: (Any?) -> Any?,
    val caseIndex: Int
) : io.reactivex.functions.Predicate<Any?>, io.reactivex.functions.Consumer<Any?> {
    /**
     * Ignores whatever function returns, so only its side effects matter here.
     */
    override fun accept(t: Any?) {
        when(caseIndex){
            0 -> {
                function(t)
            }
            1 -> {
                function(t)
            }
            2 -> {
                function(t)
            }
            3 -> {
                function(t)
            }
            4 -> {
                function(t)
            }
            5 -> {
                function(t)
            }
            6 -> {
                function(t)
            }
            7 -> {
                function(t)
            }
            8 -> {
                function(t)
            }
            9 -> {
                function(t)
            }
            10 -> {
                function(t)
            }
            11 -> {
                function(t)
            }
            12 -> {
                function(t)
            }
            13 -> {
                function(t)
            }
            14 -> {
                function(t)
            }
            15 -> {
                function(t)
            }
            else -> {
                function(t)
            }
        }
    }

    /**
     * Casts the result to Boolean, so function must return a non-null Boolean here or the cast
     * throws.
     */
    override fun test(t: Any?): Boolean {
        return (when(caseIndex){
            0 -> {
                function(t)
            }
            else -> {
                function(t)
            }
        } as Boolean)
    }
}
