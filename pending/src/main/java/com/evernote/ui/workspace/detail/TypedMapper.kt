package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.ui.workspace.leave.LeaveWorkspaceState
import io.reactivex.functions.Function

// One mapper class shared by several streams; kind selects the expected result type
class TypedMapper(
    private val mapper: (Any) -> Any,
    private val kind: Int
) : Function<Any, Any> {
    override fun apply(t: Any): Any {
        // A wrong result type throws ClassCastException. Any kind other than 0, 1 or 2 expects an
        // Intent.
        return when (kind) {
            0 -> mapper(t) as fs.q_2<*>
            1 -> mapper(t) as LeaveWorkspaceState
            2 -> mapper(t) as io.reactivex.ObservableSource<*>
            else -> mapper(t) as Intent
        }
    }
}
