/*
 * Observable source that writes a task list's fields to its provider row, matched by guid. It logs
 * the affected row count and emits whether any row changed.
 */
package app.task;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskList;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TaskListUpdater implements ObservableOnSubscribe<Boolean> {
    final TaskList taskList;

    final TaskListRepository session;

    TaskListUpdater(TaskListRepository session, TaskList taskList) {
        this.session = session;
        this.taskList = taskList;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        int affectedRows = 0;
        // A null task list skips the update and emits false. An exception is logged and also
        // yields false.
        if (taskList != null) {
            try {
                affectedRows = session.getAccount().getTimeProvider().update(ProviderContract.TaskListColumns.CONTENT_URI, taskList.toContentValues(), "guid=?", new String[]{taskList.guid});
            } catch (Exception e) {
                TaskExtKt.logDataError(new StringBuilder("update taskList :").append(taskList.title).append(" error:").toString(), e);
            }
        }
        // Logged in every case, with an empty title when the list is null.
        TaskExtKt.logSyncAction(new StringBuilder("update taskList :").append(taskList == null ? "" : taskList.title).append(" affectedRows:").append(affectedRows).toString());
        BooleanEmitter.emit(affectedRows > 0, emitter);
    }
}
