package app.tasks.callbacks;

/**
 * Told when a task list was deleted.
 */
public interface DeleteResultListener {

    void onSuccess();
}
