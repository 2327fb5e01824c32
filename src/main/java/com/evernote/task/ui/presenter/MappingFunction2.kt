/*
 * Adapts a Kotlin lambda to an RxJava Function. apply passes the input to the lambda and casts the
 * result by kind: to ObservableSource for kinds 0 to 4, to Long for kind 5, and to ArrayList for
 * any other kind.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.mine.fragment.MaterialFragment
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class MappingFunction2(
    val function: (Any?) -> Any?,
    val kind: Int,
) : Function<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun apply(input: Any?): Any? {
        // The casts are nullable, so null passes through. A result of another type throws
        // ClassCastException, and generic element types are not checked.
        when (kind) {
            0 -> return function.invoke(input) as ObservableSource<*>?
            1 -> {

                return function.invoke(input) as ObservableSource<*>?
            }

            2 -> return function.invoke(input) as ObservableSource<*>?
            3 -> {
                return function.invoke(input) as ObservableSource<*>?
            }

            4 -> {
                return function.invoke(input) as ObservableSource<*>?
            }

            5 -> {
                RalveRixNotebookDatabase
                return function.invoke(input) as Long?
            }

            else -> {
                MaterialFragment.DEFAULT_FLAG
                return function.invoke(input) as ArrayList<*>?
            }

        }
    }
}
