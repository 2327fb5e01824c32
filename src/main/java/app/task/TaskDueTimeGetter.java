/*
 * A stateless singleton function that returns the dueTime of the Task it receives, boxed as a
 * Long. This is the same value DueTimeGetter returns.
 */
package app.task;

import kotlin.jvm.functions.Function1;

import com.evernote.task.model.Task;

public final class TaskDueTimeGetter implements Function1 {
    public static final TaskDueTimeGetter INSTANCE = new TaskDueTimeGetter();

    private TaskDueTimeGetter() {
    }

    @Override
    public final Object invoke(Object value) {
        Task task = (Task) value;
        int taskFlag = TaskRuleDao.TASK;
        return Long.valueOf(task.dueTime);
    }
}
