/*
 * Adapts a Kotlin function into an RxJava Function whose result is widened to
 * WorkspaceMembersState.
 */
package com.evernote.ui.workspace.members

import io.reactivex.functions.Function

class StateMapFunction<K, V : WorkspaceMembersState>(val function: (K) -> V) : Function<K, WorkspaceMembersState> {
    override fun apply(value: K): WorkspaceMembersState {
        return function(value)
    }
}
