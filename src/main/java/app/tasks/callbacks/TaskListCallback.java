/*
 * Callback receiving a loaded task list, then a completion signal.
 */
package app.tasks.callbacks;

import com.evernote.task.model.TaskList;

public interface TaskListCallback<T> {

	void onTasksLoaded(TaskList taskList, DeleteResultListener deleteResultListener);

	void onFinished();
}
