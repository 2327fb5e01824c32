/*
 * Applies a function and casts its result to the type chosen by the integer code, returning the
 * same value.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.workspace.create.CreateWorkspaceEvent
import com.obnevio.jalnolix.command.bean.GraphCommandFullData

class GraphMapper(private val mapper: Function1<Any?, Any?>, private val type: Int): io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        // A mismatched result throws ClassCastException, null passes through, and any code not
        // listed falls to GraphCommandFullData; codes 4 and 5 perform the same cast.
        return when (type) {
            1 -> mapper.invoke(value) as CreateWorkspaceEvent.DescriptionChanged?
            2 -> mapper.invoke(value) as WorkspaceDataObject?
            3 -> mapper.invoke(value) as io.reactivex.SingleSource<*>?
            5 -> mapper.invoke(value) as io.reactivex.ObservableSource<*>?
            6 -> mapper.invoke(value) as java.util.ArrayList<*>?
            7 -> mapper.invoke(value) as kotlin.Pair<*, *>?
            4 -> mapper.invoke(value) as io.reactivex.ObservableSource<*>?
            0 -> mapper.invoke(value) as io.reactivex.CompletableOnSubscribe?
            else -> mapper.invoke(value) as GraphCommandFullData?
        }
    }
}
