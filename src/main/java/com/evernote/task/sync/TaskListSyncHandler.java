/*
 * Applies a batch of pulled or pushed task lists to the local repository. Each push method first
 * rewrites every list's sync fields through resetSyncState and then hands the whole batch to the
 * repository's save or delete call, returning its Observable. The pulling flag decides which
 * rewrite is applied.
 */
package com.evernote.task.sync;

import com.evernote.task.model.TaskList;

import app.task.TaskListRepository;

import io.reactivex.Observable;

import java.util.List;

public class TaskListSyncHandler implements TaskSyncHandler<TaskList> {

    /**
     * Public because TaskSyncService reaches through it to the account's query helper and writable
     * database for the color backfill.
     */
    public final TaskListRepository taskListRepo = new TaskListRepository();

    @Override
    public Observable<Boolean> pushNew(List<TaskList> data, boolean pulling) {
        for (TaskList taskList : data) {
            this.resetSyncState(taskList, pulling);
        }
        return taskListRepo.saveTaskLists(data);
    }

    @Override
    public Observable<Boolean> pushRemoved(List<TaskList> data, boolean pulling) {
        for (TaskList taskList : data) {
            this.resetSyncState(taskList, pulling);
        }
        return taskListRepo.deleteTaskLists(data);
    }

    @Override
    public Observable<Boolean> pushModified(List<TaskList> data, boolean pulling) {
        for (TaskList taskList : data) {
            this.resetSyncState(taskList, pulling);
        }
        return taskListRepo.saveTaskLists(data);
    }

    /**
     * Runs when a push method is called, not when its Observable is subscribed. syncTime must take
     * updatedTime before updatedTime is overwritten with clientUpdatedTime; in the other order,
     * both would end up holding clientUpdatedTime. listType is reset only on the non-pulling path.
     */
    public void resetSyncState(TaskList taskList, boolean pulling) {
        if (pulling) {
            taskList.dirty = 0;
            taskList.active = 0;
            taskList.syncTime = taskList.updatedTime;
            taskList.updatedTime = taskList.clientUpdatedTime;
        } else {
            if (taskList.syncState == 0) {
                taskList.dirty = 0;
                taskList.active = 0;
                taskList.syncTime = taskList.updatedTime;
                taskList.updatedTime = taskList.clientUpdatedTime;
            } else {
                taskList.dirty = -1;
                taskList.active = -1;
                taskList.syncTime = -2L;
                taskList.updatedTime = -2L;
            }
            taskList.listType = -1;
        }
    }
}
