/*
 * Writes a task list's title and color to the task list content URI row whose guid matches and
 * whose data_type is 1, and marks that row dirty. It then logs the guid, new title and outcome,
 * and emits whether a row changed.
 */
package app.task;

import android.content.ContentValues;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskList;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public final class TaskListUpdateSubscriber implements ObservableOnSubscribe {
    public final TaskList $taskList;
    public final TaskListRepository this$0;

    public TaskListUpdateSubscriber(TaskListRepository taskListRepository, TaskList taskList) {
        this.this$0 = taskListRepository;
        this.$taskList = taskList;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        TaskListRepository taskListRepository = this.this$0;
        TaskList taskList = this.$taskList;
        Objects.requireNonNull(taskListRepository);
        boolean updated = false;
        try {
            // data_type 1 is bound as a string argument. A row with this guid but another
            // data_type is left unchanged, and false is emitted.
            String[] selectionArgs = {taskList.guid, String.valueOf(1)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", taskList.title);
            contentValues.put("task_list_color", Integer.valueOf(taskList.color));
            TaskExtKt.markDirtyColumns(contentValues);
            if (taskListRepository.getAccount().getUpdateHelper().update(ProviderContract.TaskListColumns.CONTENT_URI, contentValues, "guid=? AND data_type=?", selectionArgs) > 0) {
                updated = true;
            }
        } catch (Exception e) {
            TaskExtKt.logDataError("updateTaskList error:", e);
        }
        TaskExtKt.logSyncAction(new StringBuilder("updateTaskList taskListGuid:")
                .append(taskList.guid).append(" newTitle:").append(taskList.title).append(" result:").append(updated).toString());
        observableEmitter.onNext(Boolean.valueOf(updated));
        observableEmitter.onComplete();
    }
}
