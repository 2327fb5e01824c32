/*
 * An RxJava Function that calls app on t and casts the result to a type chosen by index: 0
 * Iterable, 1 MediaProcessorItem, 2 ObservableSource, 3 WorkspaceDetailState.SearchResult, and any
 * other index List. The cast only checks the type and returns the same object, and null passes
 * every branch.
 */
package com.evernote.android.collect.image

import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailState
import com.obnevio.library.MyLibraryFragment
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

// Mapping function that applies [app] and casts the result to the type selected by [index].
class IndexedFunction(val app: (Any?) -> Any?, val index: Int) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        // If the result is not of the selected type, ClassCastException is thrown here.
        return when (index) {
            0 -> {
                app.invoke(t) as Iterable<*>?
            }
            1 -> app.invoke(t) as MediaProcessorItem?
            2 -> app.invoke(t) as ObservableSource<*>?
            3 -> Unit.also { WorkspaceDetailFragment.Companion }
                    .let {
                        // let replaces the Unit from also with this cast value, so the branch
                        // returns it.
                        app.invoke(t) as WorkspaceDetailState.SearchResult?
                    }
            else -> Unit.also { MyLibraryFragment.DEFAULT_MODE }
                    .let {
                        app.invoke(t) as List<*>?
                    }
        }
    }
}
