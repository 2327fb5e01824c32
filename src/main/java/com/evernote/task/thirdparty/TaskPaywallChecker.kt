/*
 * Builds a reminder task linked to a note and saves it through TaskRepository, unless a paywall
 * check blocks it. checkPaywall runs up to three PayWallChecker checks in order, each callback
 * writing into one shared BooleanRef, and skips the remaining checks once that flag is set.
 * createReminderTask emits an empty Task from Task.newTask().build() both when the paywall is hit
 * and when addTask reports failure, so callers get exactly one value either way.
 */
package com.evernote.task.thirdparty

import android.app.Activity
import android.content.Context
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.task.model.Task
import com.evernote.task.model.TaskNote
import com.evernote.task.paywall.PayWallChecker
import com.evernote.util.StringUtils2
import com.obnevio.R
import io.reactivex.Observable
import logging3.Timber as Logger
import app.task.TaskRepository
import java.util.Collections
import kotlin.jvm.internal.Ref

object TaskPaywallChecker {

    @JvmStatic
    fun createReminderTask(
        context: Context?,
        activity: Activity?,
        account: Account2?,
        taskGuid: String,
        taskTitle: String,
        reminderTimeEpochMills: Long,
        noteGuid: String?,
        noteTitle: String?
    ): Observable<Task> {
        // activity!! throws if the caller passes null, before any check runs.
        return if (checkPaywall(context, activity!!, account)) Observable.just(
            Task.newTask().build()
        ) else {
            // A missing guid gets a fresh UUID, and the note link and the task both reuse it, so
            // they refer to the same task.
            val realTaskGuid = if (StringUtils2.isEmpty(taskGuid)) Evernote.randomUuid() else taskGuid
            // When StringUtils2.isEmpty reports the note title empty, a single space is stored
            // instead.
            val realNoteTitle = if (StringUtils2.isEmpty(noteTitle)) " " else noteTitle
            val taskNote =
                TaskNote.newTaskNote().noteGuid(noteGuid).noteTitle(realNoteTitle).taskId(realTaskGuid).build()
            val task = Task.newTask()
                .guid(realTaskGuid)
                .title(taskTitle)
                .taskListId("default")
                .taskListName(Evernote.getAppContext().getString(R.string.task_inbox))
                .reminderTime(reminderTimeEpochMills)
                .taskReminderType(6)
                .dueTime(-1L)
                .taskNotes(Collections.singletonList(taskNote)).build()

            // This is RxJava's flatMap(mapper, delayErrors = false, maxConcurrency =
            // Int.MAX_VALUE): an error from addTask ends the stream at once, and false maps to an
            // empty Task rather than an error.
            TaskRepository().addTask(task).flatMap({ success: Boolean ->
                if (success) {
                    Observable.just(task)
                } else {
                    Observable.just(Task.newTask().build())
                }
            }, false, Int.MAX_VALUE)
        }
    }

    /**
     * Returns true if any check reports a hit; with a null context no check runs and the result is
     * false.
     */
    fun checkPaywall(
        context: Context?,
        activity: Activity,
        account: Account2?,
        taskListId: String = "default"
    ): Boolean {
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "paywallCheckerForReminderTask,activity=$activity,account=$account"
            )
        }
        // One flag is shared by all three callbacks, and it is read right after each call, so only
        // a result delivered before that call returns can stop the next check.
        val paywallHit = Ref.BooleanRef()
        if (context != null) {
            PayWallChecker.getInstance()
                .checkIfTaskNoteHitPayWall(context, activity, PaywallHitFlagOnShow(paywallHit))
            if (!paywallHit.element) {
                PayWallChecker.getInstance()
                    .checkIfTaskReminderHitPayWall(context, activity, PaywallHitFlagOnRegister(paywallHit))
            }
            if (!paywallHit.element) {
                // Only this check uses taskListId, which defaults to "default".
                PayWallChecker.getInstance()
                    .checkNewTaskHitPayWall(context, taskListId, PaywallHitFlagOnNote(paywallHit))
            }
        }
        return paywallHit.element
    }
}
