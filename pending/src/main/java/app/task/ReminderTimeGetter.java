package app.task;

import app.functional.l_2;

import com.evernote.task.model.Task;

import js.a_2;

/**
 * Maps a task to its reminderTime boxed as a Long. It holds no state, so one instance is shared.
 */
public final class ReminderTimeGetter implements l_2 {
    public static final ReminderTimeGetter INSTANCE = new ReminderTimeGetter();

    private ReminderTimeGetter() {
    }

    @Override
    public final Object invoke(Object value) {
        Task task = (Task) value;
        a_2 errorHandler = TaskRepository.errorHandler;
        return Long.valueOf(task.reminderTime);
    }
}
