package com.evernote.ui.long_image.theme

import com.evernote.ui.workspace.leave.LeaveWorkspaceState
import io.reactivex.functions.Function

/** Applies [function] and casts its result to the type expected for [kind]. */
class ResultMapper(private val kind: Int, private val function: (Any) -> Any) : Function<Any, Any> {
    /**
     * A result of the wrong type throws ClassCastException, which the stream delivers as an error.
     */
    override fun apply(t: Any): Any = when (kind) {
        0 -> function(t) as List<*>
        1 -> function(t) as LeaveWorkspaceState
        2 -> function(t) as Boolean
        else -> function(t) as ArrayList<*>
    }
}
