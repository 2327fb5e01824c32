package com.evernote.android.media.processor

import com.evernote.ui.workspace.manage.ManageWorkspaceEvent
import com.obnevio.jalnolix.command.bean.GraphCommandFullData

// Applies the function and casts its result to the type expected for the given kind.
class GraphCommandMapper(
    private val function: (Any?) -> Any?,
    private val kind: Int
) : io.reactivex.functions.Function<Any?, Any?> {

    companion object {
        const val ADD_IMAGE = 0
        const val COMPLETABLE = 1
        const val COMPOUND = 2
        const val HANDLE_DIRECTORY_CHANGE = 3
        const val INSERT = 4
        const val ITEMS = 5
    }

    /**
     * COMPLETABLE, INSERT and ITEMS share the io.reactivex.ObservableSource cast. Unknown kinds expect
     * GraphCommandFullData, and any other result type throws ClassCastException.
     */
    override fun apply(input: Any?) = when (kind) {
        ADD_IMAGE -> function(input) as MediaProcessorItem
        COMPLETABLE -> function(input) as io.reactivex.ObservableSource<*>
        COMPOUND -> function(input) as io.reactivex.SingleSource<*>
        HANDLE_DIRECTORY_CHANGE -> function(input) as ManageWorkspaceEvent.AddToSpaceDirectory
        INSERT -> function(input) as io.reactivex.ObservableSource<*>
        ITEMS -> function(input) as io.reactivex.ObservableSource<*>
        else -> function(input) as GraphCommandFullData
    }
}
