/*
 * Lets a two-argument Kotlin Boolean function serve as an RxJava BiFunction by forwarding both
 * arguments unchanged.
 */
package com.evernote.task.ui.presenter

class BiFunctionAdapter(private val target: (Any?, Any?) -> Boolean) :
        io.reactivex.functions.BiFunction<Any?, Any?, Boolean> {
    override fun apply(t1: Any?, t2: Any?): Boolean {
        return target.invoke(t1, t2)
    }
}
