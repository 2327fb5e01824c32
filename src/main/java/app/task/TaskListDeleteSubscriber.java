/*
 * Deletes the row with the task list's guid from the task list content URI, using the account's
 * delete helper. It logs the list title and row count, then emits whether any row was removed. A
 * null task list deletes nothing, logs an empty title and emits false.
 */
package app.task;


import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskList;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public final class TaskListDeleteSubscriber implements ObservableOnSubscribe {
    public final TaskList $taskList;
    public final TaskListRepository this$0;

    public TaskListDeleteSubscriber(TaskListRepository taskListRepository, TaskList taskList) {
        this.this$0 = taskListRepository;
        this.$taskList = taskList;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        boolean deleted;
        TaskListRepository taskListRepository = this.this$0;
        TaskList taskList = this.$taskList;
        Objects.requireNonNull(taskListRepository);
        int affectedRows = 0;
        if (taskList != null) {
            // There is no try/catch here. An exception from delete leaves subscribe before
            // anything is logged or emitted.
            affectedRows = taskListRepository.getAccount().getDeleteHelper().delete(ProviderContract.TaskListColumns.CONTENT_URI, "guid=?", new String[]{taskList.guid});
        }
        TaskExtKt.logSyncAction(new StringBuilder("delete taskList :")
                .append(taskList == null ? "" : taskList.title).append(" affectedRows:").append(affectedRows).toString());
        if (affectedRows > 0) {
            deleted = true;
        } else {
            deleted = false;
        }
        BooleanEmitter.emit(deleted, observableEmitter);
    }
}
