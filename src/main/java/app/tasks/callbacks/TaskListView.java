package app.tasks.callbacks;

/**
 * The view of the task list screen (TaskFragment), as its presenter holds it.
 */
public interface TaskListView {
}
