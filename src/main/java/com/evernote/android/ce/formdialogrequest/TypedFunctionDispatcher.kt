/*
 * Wraps a Kotlin function as an RxJava Function and casts its result by type: 0 Map, 1 and 4
 * SingleSource, 2 ObservableSource, 3 SharedWithMeItem, any other value WorkspaceDataObject. A
 * null result passes every cast, while a result of another class throws ClassCastException. The
 * generic casts check only the raw type.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.messaging.SharedWithMeItem
import io.reactivex.SingleSource
import io.reactivex.ObservableSource

class TypedFunctionDispatcher(val function: (Any?) -> Any?, val type: Int) : io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        when(type) {
            0 -> return (function)(value) as Map<*, *>?;
            1 -> return (function)(value) as SingleSource<*>?;
            2 -> return (function)(value) as ObservableSource<*>?;
            3 -> return (function)(value) as SharedWithMeItem?;
            4 -> return (function)(value) as SingleSource<*>?;
            else -> return (function)(value) as WorkspaceDataObject?;
        }
    }
}
