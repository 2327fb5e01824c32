/*
 * Lets one Kotlin function act as either an RxJava Consumer or a Predicate.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.workspace.detail.WorkspaceDetailFragment

class SwitchConsumerPredicateAdapter(private val target: (Any?) -> Any?, private val kind: Int) :
        io.reactivex.functions.Consumer<Any?>, io.reactivex.functions.Predicate<Any?> {
    override fun accept(it: Any?) {
        when (kind) {
            // Only kind 3 calls target inside the WorkspaceDetailFragment scope.
            3 -> {
                with(WorkspaceDetailFragment) {
                    target(it)
                }
            }
            else -> target(it)
        }
    }

    override fun test(it: Any?): Boolean {
        // The function must return a Boolean here, or the cast throws ClassCastException.
        return target(it) as Boolean
    }

}
