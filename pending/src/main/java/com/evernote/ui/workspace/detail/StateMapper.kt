/*
 * Runs the given function and casts its result to an update command, throwing if the cast fails.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

class StateMapper(
    private val mapper: (Any) -> Any
) : Function<Any, Any> {
    override fun apply(t: Any): Any {
        return mapper(t) as WorkspaceDetailState.Command.Update
    }
}
