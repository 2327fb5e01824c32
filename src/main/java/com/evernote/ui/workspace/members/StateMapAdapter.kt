/*
 * Wraps a Kotlin function that returns a state subtype as an RxJava mapper typed to the base
 * state.
 */
package com.evernote.ui.workspace.members

import io.reactivex.functions.Function

class StateMapAdapter<K, V : WorkspaceMembersState>(val function: (K) -> V) : Function<K, WorkspaceMembersState> {
    override fun apply(value: K): WorkspaceMembersState {
        return function(value)
    }
}
