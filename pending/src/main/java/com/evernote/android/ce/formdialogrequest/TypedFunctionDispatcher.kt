package com.evernote.android.ce.formdialogrequest

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.messaging.SharedWithMeItem
import fs.e0_2
import fs.w_2

/**
 * The type only chooses the result cast. Types 1 and 4 cast alike, and any unknown type casts to
 * WorkspaceDataObject.
 */
class TypedFunctionDispatcher(val function: (Any?) -> Any?, val type: Int) : js.i_2<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        when(type) {
            0 -> return (function)(value) as Map<*, *>?;
            1 -> return (function)(value) as e0_2<*>?;
            2 -> return (function)(value) as w_2<*>?;
            3 -> return (function)(value) as SharedWithMeItem?;
            4 -> return (function)(value) as e0_2<*>?;
            else -> return (function)(value) as WorkspaceDataObject?;
        }
    }
}
