/*
 * Adapts a stored payload into an RxJava mapping function, with choiceId fixing both what the
 * payload is and how the input is used. For 0 to 4 the payload is called as a one-argument
 * function and its result is cast to the type for that case. A mismatched payload or choice fails
 * with a ClassCastException.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.workspace.detail.WorkspaceDashboardState
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import logging.LocalReminderLogger

class ResultMapper(private val payload: Any, private val choiceId: Int) : io.reactivex.functions.Function<Any, Any> {

    override fun apply(t: Any): Any {
        when (choiceId) {
            0 -> {
                return (payload as (Any) -> Any).invoke(t) as io.reactivex.ObservableSource<*>
            }
            1 -> {
                return (payload as (Any) -> Any).invoke(t) as WorkspaceDashboardState
            }
            2 -> {
                return (payload as (Any) -> Any).invoke(t) as Boolean
            }
            3 -> {
                return (payload as (Any) -> Any).invoke(t) as SpaceBean
            }
            4 -> {
                return (payload as (Any) -> Any).invoke(t) as io.reactivex.SingleSource<*>
            }

            else -> {
                // Any other choiceId treats the input as a Throwable, logs it with the reminder's
                // note guid, and emits an empty string.
                val item = payload as NoteLocalReminderWrapper

                LocalReminderLogger.logError("couldn't find account for guid ${item.noteGuid}", t as Throwable)
                return ""
            }
        }
    }
}
