/*
 * Applies a function and casts its result to the type chosen by the type code; the cast changes
 * nothing, so a result of another type throws ClassCastException.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.messaging.notesoverview.SharedWithMeState
import com.evernote.ui.workspace.create.CreateWorkspaceEvent
import com.evernote.ui.workspace.manage.ManageWorkspaceState

class EventMapper(private val mapper: Function1<Any?, Any?>, private val type: Int): io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        // Null results pass through every branch; unlisted codes fall to ManageWorkspaceState.
        return when (type) {
            1 -> mapper.invoke(value) as SharedWithMeState.RenderedFilterItem?
            3 -> mapper.invoke(value) as String?
            0 -> mapper.invoke(value) as io.reactivex.SingleSource<*>?
            2 -> mapper.invoke(value) as CreateWorkspaceEvent.TitleChanged?
            else -> mapper.invoke(value) as ManageWorkspaceState?
        }
    }
}
