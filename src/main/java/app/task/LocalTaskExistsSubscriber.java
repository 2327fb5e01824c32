/*
 * Asks the account's query helper whether the task list content URI holds a row with this task's
 * guid and a sync_state of -1, then emits true or false and completes. A query error is logged and
 * reported as false. The finally block closes the cursor whether or not the query succeeds.
 */
package app.task;

import android.database.Cursor;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Objects;

public final class LocalTaskExistsSubscriber implements ObservableOnSubscribe {
    public final TaskRepository this$0;
    public final Task $task;

    public LocalTaskExistsSubscriber(TaskRepository taskRepository, Task task) {
        this.this$0 = taskRepository;
        this.$task = task;
    }

    @Override
    public final void subscribe(ObservableEmitter observableEmitter) {
        TaskRepository taskRepository = this.this$0;
        Task task = this.$task;
        Objects.requireNonNull(taskRepository);
        boolean exists = false;
        Cursor cursor = null;
        try {
            // The -1 sync state is passed as a string bind argument. A row with this guid but any
            // other sync_state does not count, and false is emitted.
            cursor = taskRepository.getAccount().getQueryHelper().query(ProviderContract.TaskListColumns.CONTENT_URI, null, "guid=? AND sync_state=?", new String[]{task.guid, String.valueOf(-1)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            TaskExtKt.logDataError("delete local task " + task.title + " error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        BooleanEmitter.emit(exists, observableEmitter);
    }
}
