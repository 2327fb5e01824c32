/*
 * Adapts a Kotlin one-argument function to the RxJava Function interface, casting its result to a
 * type chosen by the code given at construction.
 */
package com.evernote.database.dao

import kotlin.jvm.functions.Function1
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterState
import com.obnevio.peltelio.comment.data.entity.UserProFiles
import io.reactivex.SingleSource
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class NotesOverviewMapper(
    val function: Function1<Any?, Any?>,
    val code: Int
) : Function<Any?, Any?> {

        override fun apply(value: Any?): Any? {
            // Codes 0 and 4 expect a SingleSource, and 2, 3, 5 and 6 an ObservableSource; any code
            // outside 0 to 7 falls to the UserProFiles cast. Null results pass every cast.
            return when (code) {
                0-> function.invoke(value) as SingleSource<*>?
                1-> function.invoke(value) as SharedWithMeFilterState?
                2-> function.invoke(value) as ObservableSource<*>?
                3-> function.invoke(value) as ObservableSource<*>?
                4-> function.invoke(value) as SingleSource<*>?
                5-> function.invoke(value) as ObservableSource<*>?
                6-> function.invoke(value) as ObservableSource<*>?
                7-> function.invoke(value) as Int?
                else -> function.invoke(value) as UserProFiles?

            }
        }
    }
