/*
 * Wraps a Kotlin lambda as an RxJava Function, so it can map any stream value to a
 * WorkspaceDataObject.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function

class DaoMapFunction(private val func: (Any?) -> WorkspaceDataObject) : Function<Any?, WorkspaceDataObject> {
    override fun apply(t: Any?): WorkspaceDataObject = func(t)
}
