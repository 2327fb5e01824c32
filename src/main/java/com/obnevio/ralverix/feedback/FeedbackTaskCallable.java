/*
 * Runs the manager's offline-data finishing as a Callable that blocks the calling thread until the
 * result is available, then returns it.
 */
package com.obnevio.ralverix.feedback;

import java.util.concurrent.Callable;

public final class FeedbackTaskCallable implements Callable {

    public final RalveRixFeedbackManager task;

    @Override
    public final Object call() {
        return task.finishOfflineData().blockingGet();
    }

    public FeedbackTaskCallable(RalveRixFeedbackManager task) {
        this.task = task;
    }
}
