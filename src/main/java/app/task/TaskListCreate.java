/*
 * Given the current highest sort index, places the task list one above it. It returns an
 * Observable that inserts the list when subscribed and emits whether the insert succeeded. An
 * error in that Observable is replaced by a single false.
 */
package app.task;

import com.evernote.task.model.TaskList;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.internal.operators.observable.ObservableCreate;

import io.reactivex.functions.Function;

import io.reactivex.plugins.RxJavaPlugins;

public final class TaskListCreate implements Function<Integer, Object> {

    public final TaskListRepository store;
    public final TaskList taskList;

    public TaskListCreate(TaskListRepository store, TaskList taskList) {
        this.store = store;
        this.taskList = taskList;
    }

    @Override
    public Object apply(Integer maxSortIndex) {
        TaskExtKt.logSyncAction("create " + taskList.title + " maxSortIndex:" + maxSortIndex);
        // This changes the passed task list. Example: maxSortIndex 7 gives sortIndex 8. A null
        // input throws here, before any insert is built.
        taskList.sortIndex = maxSortIndex.intValue() + 1;
        TaskListInsert insert = new TaskListInsert(store, taskList);
        return RxJavaPlugins.onAssembly(new ObservableCreate<>(insert)).onErrorReturnItem(Boolean.FALSE);
    }
}
