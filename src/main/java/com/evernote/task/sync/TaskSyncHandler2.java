/*
 * Prepares tasks for saving during sync and stores them through a TaskRepository. Each push path
 * runs prepareTaskForSync over every task, which normalises the dirty, active and time fields, and
 * then hands the list to the repository; the push methods pass no rules.
 */
package com.evernote.task.sync;

import com.evernote.task.model.Task;
import com.evernote.task.model.TaskRule;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.Observable;

import java.util.List;

import app.task.TaskRepository;

public class TaskSyncHandler2 implements TaskSyncHandler<Task> {
    private TaskRepository taskStore = new TaskRepository();

    @Override
    public Observable<Boolean> pushNew(List<Task> tasks, boolean local) {
        // createTasks prepares every task with local set to true, so the local argument has no
        // effect on new tasks.
        return createTasks(tasks, null);
    }

    @Override
    public Observable<Boolean> pushRemoved(List<Task> tasks, boolean local) {
        for (Task task : tasks) {
            prepareTaskForSync(task, local, "syncDelete items");
        }
        // Removed tasks are written with addTasks after preparation.
        return taskStore.addTasks(tasks);
    }

    @Override
    public Observable<Boolean> pushModified(List<Task> tasks, boolean local) {
        return updateTasks(tasks, local, null);
    }

    public void prepareTaskForSync(Task task, boolean local, String action) {
        // Local tasks are marked clean with active 0. A zero finishedTime or dueTime becomes -1,
        // and reminderTime becomes -1 when either reminderType or reminderTime is 0; for example,
        // type 2 with time 0 gives -1.
        if (local) {
            task.dirty = 0;
            task.active = 0;

            if (task.finishedTime == 0L) {
                task.finishedTime = -1L;
            }

            if (task.dueTime == 0L) {
                task.dueTime = -1L;
            }

            if (task.reminderType == 0 || task.reminderTime == 0L) {
                task.reminderTime = -1L;
            }
        } else {
            // Remote tasks with syncState 0 are only marked clean with active 0. Any other state
            // overwrites the sync, state, reminder, due and create fields with -1 or -2 and sets
            // ignoreTaskNote.
            if (task.syncState == 0) {
                task.dirty = 0;
                task.active = 0;
            } else {
                task.dirty = -1;
                task.active = -1;
                task.syncTime = -2;
                task.taskState = -1;
                task.reminderTime = -2;
                task.reminderType = -2;
                task.dueTime = -2;
                task.createTime = -2;
                task.ignoreTaskNote = true;
            }
        }

        TaskExtKt.logDue(task, "\u3010TaskSyncService\u3011" + action + " " + task.ruleInfo());
    }

    public Observable<List<Task>> loadTasks() {
        return taskStore.getDirtyTasks();
    }

    public Observable<Boolean> createTasks(List<Task> tasks, List<TaskRule> rules) {
        for (Task task : tasks) {
            prepareTaskForSync(task, true, "syncCreate items");
        }
        // Both create and update save with the final flag true; rules may be null, as the push
        // methods pass it.
        return taskStore.saveTasks(tasks, rules, true);
    }

    public Observable<Boolean> updateTasks(List<Task> tasks, boolean local, List<TaskRule> rules) {
        for (Task task : tasks) {
            prepareTaskForSync(task, local, "syncUpdate items");
        }
        return taskStore.saveTasks(tasks, rules, true);
    }
}
