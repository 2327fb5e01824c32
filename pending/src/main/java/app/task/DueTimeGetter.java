package app.task;

import app.functional.l_2;

import com.evernote.task.model.Task;

import js.a_2;

/**
 * Maps a task to its dueTime boxed as a Long. It holds no state, so one instance is shared.
 */
public final class DueTimeGetter implements l_2 {
    public static final DueTimeGetter INSTANCE = new DueTimeGetter();

    private DueTimeGetter() {
    }

    @Override
    public final Object invoke(Object value) {
        Task task = (Task) value;
        a_2 errorHandler = TaskRepository.errorHandler;
        return Long.valueOf(task.dueTime);
    }
}
