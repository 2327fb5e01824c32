/*
 * A stateless singleton function that maps a Task to its reminderTime boxed as a Long. Any other
 * argument type throws ClassCastException.
 */
package app.task;

import kotlin.jvm.functions.Function1;

import com.evernote.task.model.Task;

import io.reactivex.functions.Action;

public final class ReminderTimeGetter implements Function1 {
    public static final ReminderTimeGetter INSTANCE = new ReminderTimeGetter();

    private ReminderTimeGetter() {
    }

    @Override
    public final Object invoke(Object value) {
        Task task = (Task) value;
        Action errorHandler = TaskRepository.errorHandler;
        return Long.valueOf(task.reminderTime);
    }
}
