package callbacks;

/**
 * What the task list screen's presenter (TaskListPresenter) is to the list: its rows' actions go
 * to it. It adds no member of its own.
 */
public interface TaskListActions {
}
