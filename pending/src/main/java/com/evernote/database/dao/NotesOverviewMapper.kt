package com.evernote.database.dao

import app.functional.l_2
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterState
import com.obnevio.peltelio.comment.data.entity.UserProFiles
import fs.e0_2
import fs.w_2
import js.i_2

class NotesOverviewMapper(
    val function: l_2<Any?, Any?>,
    val code: Int
) : i_2<Any?, Any?> {

        override fun apply(value: Any?): Any? {
            // Codes 8 and above cast to UserProFiles; a result of the wrong type for its code
            // throws ClassCastException.
            return when (code) {
                0-> function.invoke(value) as e0_2<*>?
                1-> function.invoke(value) as SharedWithMeFilterState?
                2-> function.invoke(value) as w_2<*>?
                3-> function.invoke(value) as w_2<*>?
                4-> function.invoke(value) as e0_2<*>?
                5-> function.invoke(value) as w_2<*>?
                6-> function.invoke(value) as w_2<*>?
                7-> function.invoke(value) as Int?
                else -> function.invoke(value) as UserProFiles?

            }
        }
    }
