/*
 * Resolves a task for a guid and timestamp. A non-empty task from upstream is used as is.
 * Otherwise the rule task held in memory is tried, and a new blank task is built when that task is
 * missing or has no guid. The chosen task is logged with its source and wrapped in an Observable.
 */
package app.task;

import com.evernote.task.model.Task;
import com.obnevio.task.calendar.helper.TaskExtKt;
import com.obnevio.task.calendar.helper.TaskRuleExt;

import io.reactivex.internal.operators.observable.ObservableJust;

import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

public final class TaskLookup implements Function {
    public final String guid;

    public final long timestamp;

    @Override
    public final Object apply(Object obj) {
        String guid = this.guid;
        long timeStamp = this.timestamp;
        Task task = (Task) obj;
        // A null input and a task that reports isEmptyTask both fall back to memory.
        if (task == null || task.isEmptyTask()) {
            task = TaskRuleExt.INSTANCE.loadTaskInRuleFromMemory(guid, timeStamp);
            if (task != null) {
                String str = task.guid;
                if (str == null || str.isEmpty()) {
                    task = Task.newTask().build();
                    TaskExtKt.logDue(task, "getTaskDbOrMemory from newTask");
                } else {
                    TaskExtKt.logDue(task, "getTaskDbOrMemory from memory");
                }
            } else {
                task = Task.newTask().build();
                TaskExtKt.logDue(task, "getTaskDbOrMemory from newTask");
            }
        } else {
            TaskExtKt.logDue(task, "getTaskDbOrMemory from db");
        }
        // Never emits null, because every branch leaves task set.
        return RxJavaPlugins.onAssembly(new ObservableJust<>(task));
    }

    public TaskLookup(String str, long j) {
        this.guid = str;
        this.timestamp = j;
    }
}
