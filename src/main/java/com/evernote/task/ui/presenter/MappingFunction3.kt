/*
 * An RxJava Function with three branches: call a lambda target and return an observable, call it
 * and return a list, or save auto tags.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.tags.SmartTagUtil
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

// Shared mapping function; [key] selects which operation is applied with [target].
class MappingFunction3(val target: Any, val key: Int) : Function<Any?, Any?> {
    override fun apply(any: Any?): Any? {
        // Any key other than 0 or 1 takes the save branch, which needs a SmartTagUtil target and
        // always returns true; a mismatched target type throws ClassCastException.
        return when (key) {
            0 -> (target as (Any?) -> Any?).invoke(any) as ObservableSource<*>
            1 -> {
                RalveRixNotebookDatabase
                (target as (Any?) -> Any?).invoke(any) as ArrayList<*>
            }
            else -> {
                SmartTagUtil.saveAutoTags(target as SmartTagUtil, any as List<SmartTagUtil.AutoTag>)
                true
            }
        }
    }
}
