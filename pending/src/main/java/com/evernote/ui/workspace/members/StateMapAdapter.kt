package com.evernote.ui.workspace.members

import js.i_2

/**
 * Widens any WorkspaceMembersState subtype the function returns to the base state type the
 * interface expects.
 */
class StateMapAdapter<K, V : WorkspaceMembersState>(val function: (K) -> V) : i_2<K, WorkspaceMembersState> {
    override fun apply(value: K): WorkspaceMembersState {
        return function(value)
    }
}
