/*
 * Inserts a task list's content values through the account's time provider at the task list
 * content URI. It emits whether that call returned without throwing.
 */
package app.task;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskList;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TaskListInsert implements ObservableOnSubscribe<Boolean> {

    final TaskListRepository store;
    final TaskList taskList;

    TaskListInsert(TaskListRepository store, TaskList taskList) {
        this.store = store;
        this.taskList = taskList;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        boolean success = false;
        // A null task list skips the insert and emits false. An exception is printed, and success
        // stays false.
        if (taskList != null) {
            try {
                store.getAccount().getTimeProvider().insert(ProviderContract.TaskListColumns.CONTENT_URI, taskList.toContentValues(), false);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BooleanEmitter.emit(success, emitter);
    }
}
