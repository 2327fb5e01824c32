package app.tasks.callbacks;

/**
 * Listener with one callback, onRefresh4, which takes no arguments.
 */
public interface RefreshListener {

	void onRefresh4();
}
