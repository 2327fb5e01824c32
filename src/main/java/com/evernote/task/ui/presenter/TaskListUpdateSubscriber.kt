/*
 * Moves each task to a given task list by setting its id and title, then forces a basic-property
 * update through a TaskMoveOperation per task. All callbacks share one result flag and one latch.
 * The subscribing thread waits on the latch, then emits the shared flag.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.obnevio.task.calendar.helper.logSyncAction
import app.task.BooleanEmitter
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Updates the task list id and task list name of every task and waits on a countdown latch until
 * all tasks have been updated.
 */
class TaskListUpdateSubscriber(
        private val tasks: List<Task>,
        private val taskListGuid: String,
        private val taskListTitle: String
) : io.reactivex.ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: io.reactivex.ObservableEmitter<Boolean>) {
        // One count per task. With an empty list the latch starts at zero, await returns at once
        // and true is emitted.
        val latch = CountDownLatch(tasks.size)
        val finalResult = Ref.BooleanRef()
        // Starts true and is shared with every callback, so only a callback can turn it false.
        finalResult.element = true
        logSyncAction("""there are ${tasks.size} tasks need to update task list: $taskListGuid, $taskListTitle, detail: ${tasks.joinToString(transform = TaskLabelFunction)}""")

        tasks.forEach {
            // The task is changed before its operation is built, so the update sees the new list.
            it.taskListId = taskListGuid
            it.taskListTitle = taskListTitle
            val updateTaskListCallback =
                TaskUpdateResultCallback(
                        finalResult,
                        latch,
                        it)
            val helper =
                TaskMoveOperation(it, null, callback = updateTaskListCallback)
            helper.forceUpdateBasicProp(fromCalendar = true)
        }
        // Blocks the subscribing thread until every task's callback has counted down the latch.
        latch.await()
        BooleanEmitter.emit(finalResult.element, emitter)
    }

}
