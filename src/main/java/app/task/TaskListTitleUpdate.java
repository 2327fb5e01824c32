/*
 * Writes a new list title into every task row with the given list id and marks the columns dirty.
 * It then logs how many rows changed and emits true.
 */
package app.task;

import android.content.ContentValues;


import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class TaskListTitleUpdate implements ObservableOnSubscribe<Boolean> {

    public final TaskRepository database;
    public final String title;
    public final String taskListId;

    public TaskListTitleUpdate(TaskRepository database, String title, String taskListId) {
        this.database = database;
        this.title = title;
        this.taskListId = taskListId;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws java.io.IOException {
        ContentValues values = new ContentValues();
        values.put("task_list_title", title);
        TaskExtKt.markDirtyColumns(values);

        String selection = "task_list_id=?";
        String[] args = new String[]{taskListId};

        int affectedRow = database.getAccount().getDatabaseHelper().getWritableDatabase().update("task", values, selection, args);
        TaskExtKt.logSyncAction("updateTaskListTitleInTaskList affectRow=" + affectedRow + ", taskListId=" + taskListId + ", newTitle=" + title);
        // True is emitted even when no row matched, so callers cannot tell from the value whether
        // anything was updated.
        emitter.onNext(true);
        emitter.onComplete();
    }
}
