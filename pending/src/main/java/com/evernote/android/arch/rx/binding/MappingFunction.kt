package com.evernote.android.arch.rx.binding

import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import fs.w_2
import io.reactivex.functions.Function

class MappingFunction<T>(
        private val function: (T) -> Any?,
        private val caseIndex: Int
) : Function<T, Any> {

    /**
     * caseIndex sets the expected result type: 0 Boolean, 1 w_2, anything else List. A result of
     * the wrong type throws when cast.
     */
    override fun apply(t1: T): Any {
        return when (caseIndex) {
            0 -> function(t1) as Boolean
            1 -> function(t1) as w_2<*>
            else -> {
                // Only touches the companion, which initializes the fragment class
                WorkspaceDetailFragment.Companion
                function(t1) as List<*>
            }
        }
    }
}
