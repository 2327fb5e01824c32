/*
 * A stateless singleton function that takes a Task and returns its dueTime boxed as a Long. Any
 * other argument type throws ClassCastException.
 */
package app.task;

import kotlin.jvm.functions.Function1;

import com.evernote.task.model.Task;

import io.reactivex.functions.Action;

public final class DueTimeGetter implements Function1 {
    public static final DueTimeGetter INSTANCE = new DueTimeGetter();

    private DueTimeGetter() {
    }

    @Override
    public final Object invoke(Object value) {
        Task task = (Task) value;
        Action errorHandler = TaskRepository.errorHandler;
        return Long.valueOf(task.dueTime);
    }
}
