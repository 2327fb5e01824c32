/*
 * Adapts a Kotlin one-argument function to the RxJava Function interface, casting its result to a
 * type chosen by the id given at construction.
 */
package com.evernote.database.dao

import kotlin.jvm.functions.Function1
import com.evernote.ui.workspace.detail.WorkspaceDetailState
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class WorkspaceItemMapper(
    val function: Function1<Any?, Any?>,
    val id: Int
) : Function<Any?, Any?> {

        override fun apply(value: Any?): Any? {

            // Id 3 and any id outside 0 to 2 cast to ObservableSource; a non-null result of
            // another type throws ClassCastException, while null passes every cast.
            return when (id) {
                0 -> function.invoke(value) as Boolean?
                1 -> function.invoke(value) as WorkspaceDetailState.Command.CreateNotebookCommand?
                2 -> function.invoke(value) as String?
                3 -> function.invoke(value) as ObservableSource<*>?
                else -> function.invoke(value) as ObservableSource<*>?
            }
        }
    }
