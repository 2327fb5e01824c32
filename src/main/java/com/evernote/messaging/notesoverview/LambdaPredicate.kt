/*
 * Adapts a Kotlin function to an RxJava Predicate. Both branches call it the same way, and a
 * non-Boolean result throws.
 */
package com.evernote.messaging.notesoverview

class LambdaPredicate(
    val function: (Any?) -> Any?,
    val caseIndex: Int
) : io.reactivex.functions.Predicate<Any?> {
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
