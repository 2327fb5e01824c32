package pending;

/**
 * Work handed over now and run later, once, by whoever posts it (LambdaRunnable posts
 * {@link #execute(PendingTask)} to a handler). A task cancelled before it runs never runs.
 */
public class PendingTask {
    private final Runnable action;
    private boolean cancelled;
    private boolean done;

    public PendingTask(Runnable action) {
        this.action = action;
    }

    /** Keeps the task from running if it has not run yet. */
    public synchronized void cancel() {
        cancelled = true;
    }

    public synchronized boolean isDone() {
        return done;
    }

    /** Runs the task's action unless it is null, cancelled or already run. */
    public static void execute(PendingTask task) {
        if (task == null) {
            return;
        }
        synchronized (task) {
            if (task.cancelled || task.done) {
                return;
            }
            task.done = true;
        }
        task.action.run();
    }
}
