/*
 * Writes every column from task.toContentValues into the task list content URI row with the task's
 * guid, using the account's update helper. It then emits whether at least one row changed. A null
 * task skips the update and emits false, and an update error is logged and also yields false.
 */
package app.task;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public final class NoSyncTaskUpdateSubscriber implements ObservableOnSubscribe {
    public final TaskRepository this$0;
    public final Task $task;

    public NoSyncTaskUpdateSubscriber(TaskRepository taskRepository, Task task) {
        this.this$0 = taskRepository;
        this.$task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        TaskRepository taskRepository = this.this$0;
        Task task = this.$task;
        Objects.requireNonNull(taskRepository);
        int affectedRows = 0;
        if (task != null) {
            try {
                affectedRows = taskRepository.getAccount().getUpdateHelper().update(ProviderContract.TaskListColumns.CONTENT_URI, task.toContentValues(), "guid=?", new String[]{task.guid});
                // The log records the raw row count. Only a count above 0 is emitted as true.
                TaskExtKt.logDue(task, "update no sync task affect count: " + affectedRows);
            } catch (Exception e) {
                TaskExtKt.logDataError("update no sync task error", e);
            }
        }
        BooleanEmitter.emit(affectedRows > 0, observableEmitter);
    }
}
