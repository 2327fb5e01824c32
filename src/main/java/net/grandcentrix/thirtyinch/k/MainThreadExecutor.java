package net.grandcentrix.thirtyinch.k;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * an executor which executes the runnable on the main ui thread. It checks if the code runs already on the main
 * thread. In that case it's executed right away.
 */
public class MainThreadExecutor implements Executor {

    /**
     * The handler is bound to the main looper, so posted commands run on the main thread in the
     * order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Thread mainThread = Looper.getMainLooper().getThread();

    @Override
    public void execute(@NonNull Runnable command) {
        // Commands run inline on the main thread, before execute returns. This lets one run ahead
        // of commands posted earlier from other threads.
        final boolean isCurrentThreadMainThread = Thread.currentThread() == mainThread;
        if (isCurrentThreadMainThread) {
            command.run();
        } else {
            mainHandler.post(command);
        }
    }

}
