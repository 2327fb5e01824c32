/*
 * Turns a stored target into an RxJava Function whose apply behaviour is picked by kind. Kinds 1
 * to 4 invoke target as a UnaryFunction and cast the result to a kind-specific nullable type. Kind
 * 0 hands target and input to ActionNotificationPipeline.mapResponse, and any other kind loads a
 * Task through a TaskDetailFragment.
 */
package com.evernote.android.ce.event

import app.functional.UnaryFunction
import com.evernote.android.collect.DailyOrphanCleanupJob
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.evernote.task.model.Task
import com.evernote.task.ui.fragment.TaskDetailFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailState
import io.reactivex.functions.Function
import streams.ResultSource
import streams.StreamSource

class ActionFunction(
    val target: Any?,
    val kind: Int
) : Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        return when(kind) {
            0 -> ActionNotificationPipeline.mapResponse(target as UnaryFunction, t)
            1 -> DailyOrphanCleanupJob.INITIAL_VALUE.let {
                (target as UnaryFunction).invoke(t) as ResultSource?
            }
            // A null result passes each nullable cast, but a result of another type throws
            // ClassCastException.
            2 -> (target as UnaryFunction).invoke(t) as MessageAttachmentGroup.Item?
            3 -> (target as UnaryFunction).invoke(t) as StreamSource?
            4 -> (target as UnaryFunction).invoke(t) as WorkspaceDetailState.Command.Back?
            else -> TaskDetailFragment.loadTaskAndRule(target as TaskDetailFragment, t as Task)
        }
    }
}
