package com.evernote.ui.workspace.members

import js.i_2

/**
 * Same widening as StateMapAdapter: whatever subtype the function returns is exposed as
 * WorkspaceMembersState.
 */
class StateMapFunction<K, V : WorkspaceMembersState>(val function: (K) -> V) : i_2<K, WorkspaceMembersState> {
    override fun apply(value: K): WorkspaceMembersState {
        return function(value)
    }
}
