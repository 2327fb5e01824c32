/*
 * FutureTask subclass that PriorityThreadPool creates for submitted callables and runnables. It
 * also provides a comparator over DownloadTask.Wrapper runnables, based on their requests'
 * priority and sequence.
 */
package app.download;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityFutureTask<T> extends FutureTask<T> {
    public PriorityFutureTask(Callable<T> callable) {
        super(callable);
    }

    public PriorityFutureTask(Runnable runnable, T result) {
        super(runnable, result);
    }

    static class PriorityComparator implements Comparator {
        PriorityComparator() {
        }

        // higher priority first, then lower sequence first
        @Override
        public int compare(Object lhs, Object rhs) {
            Runnable runnable = (Runnable) lhs;
            Runnable runnable2 = (Runnable) rhs;
            int i = 0;
            // Any pair in which either runnable is not a Wrapper compares as equal (0).
            if ((runnable instanceof DownloadTask.Wrapper) && (runnable2 instanceof DownloadTask.Wrapper)) {
                DownloadRequest request1 = ((DownloadTask.Wrapper) runnable).request;
                // Example: lhs priority 5 and rhs priority 2 give 2 - 5 = -3, which is negative,
                // so the priority-5 request sorts first.
                i = ((DownloadTask.Wrapper) runnable2).request.priority - request1.priority;
                if (i == 0) {
                    i = request1.sequence - ((DownloadTask.Wrapper) runnable2).request.sequence;
                }
            }
            return i;
        }
    }
}
