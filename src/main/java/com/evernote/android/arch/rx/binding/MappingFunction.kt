package com.evernote.android.arch.rx.binding

import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class MappingFunction<T>(
        private val function: (T) -> Any?,
        private val caseIndex: Int
) : Function<T, Any> {

    /**
     * caseIndex sets the expected result type: 0 Boolean, 1 ObservableSource, anything else List. A result of
     * the wrong type throws when cast.
     */
    override fun apply(t1: T): Any {
        return when (caseIndex) {
            0 -> function(t1) as Boolean
            1 -> function(t1) as ObservableSource<*>
            else -> {
                // Only touches the companion, which initializes the fragment class
                WorkspaceDetailFragment.Companion
                function(t1) as List<*>
            }
        }
    }
}
