/*
 * Adapts a Kotlin function to an RxJava Function and checks its result against a type chosen by
 * kind.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.workspace.detail.WorkspaceDetailState
import com.evernote.ui.workspace.leave.LeaveWorkspaceState

class SwitchFunctionAdapter(private val target: (Any?) -> Any?, private val kind: Int) :
        io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        // Kind 1 expects WorkspaceDetailState.Command.OpenItem and kind 2 expects
        // LeaveWorkspaceState. Every other kind expects an ObservableSource. A result of the wrong
        // type throws ClassCastException.
        return when (kind) {
            0 -> target.invoke(t) as io.reactivex.ObservableSource<*>
            1 -> target.invoke(t) as WorkspaceDetailState.Command.OpenItem
            2 -> target.invoke(t) as LeaveWorkspaceState
            3 -> target.invoke(t) as io.reactivex.ObservableSource<*>
            else -> target.invoke(t) as io.reactivex.ObservableSource<*>
        }
    }

}
