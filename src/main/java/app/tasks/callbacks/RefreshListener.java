package app.tasks.callbacks;

/**
 * Listener with one callback, onTaskListsLoaded, which takes no arguments.
 */
public interface RefreshListener {

	void onTaskListsLoaded();
}
