package com.evernote.task.ui.presenter

import com.evernote.ui.workspace.detail.WorkspaceDetailState
import com.evernote.ui.workspace.leave.LeaveWorkspaceState

class SwitchFunctionAdapter(private val target: (Any?) -> Any?, private val kind: Int) :
        js.i_2<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        // The kind only picks the cast on the result; a result of another type throws
        // ClassCastException.
        return when (kind) {
            0 -> target.invoke(t) as fs.w_2<*>
            1 -> target.invoke(t) as WorkspaceDetailState.Command.OpenItem
            2 -> target.invoke(t) as LeaveWorkspaceState
            3 -> target.invoke(t) as fs.w_2<*>
            else -> target.invoke(t) as fs.w_2<*>
        }
    }

}
