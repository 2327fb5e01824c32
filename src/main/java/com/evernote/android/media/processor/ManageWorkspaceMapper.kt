package com.evernote.android.media.processor

import com.evernote.ui.workspace.manage.ManageWorkspaceEvent

// Applies the function and casts its result to the type expected for the given kind.
class ManageWorkspaceMapper(
    private val function: (Any?) -> Any?,
    private val kind: Int
) : io.reactivex.functions.Function<Any?, Any?> {

    companion object {
        const val ADD_IMAGE = 0
        const val HANDLE_DESC_CHANGE = 1
        const val ITEMS = 2
        const val LOAD_WORKSPACE = 3
    }

    /**
     * LOAD_WORKSPACE and any unknown kind both expect io.reactivex.ObservableSource; ITEMS accepts a List of any element
     * type.
     */
    override fun apply(input: Any?) = when(kind) {
        ADD_IMAGE -> function(input) as MediaProcessorItem
        HANDLE_DESC_CHANGE -> function(input) as ManageWorkspaceEvent.DescriptionChanged
        ITEMS -> function(input) as List<*>
        else -> function(input) as io.reactivex.ObservableSource<*>
    }
}
