/*
 * Pairs a posted Runnable with its Handler so SessionTracker can later cancel it through
 * removeCallbacks.
 */
package analytics2;

import android.os.Handler;

public final class PendingTimeout implements SessionTracker.TimeoutHandle {
    public final Handler handler;
    public final Runnable task;

    public PendingTimeout(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }
}
