package rx.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import io.reactivex.internal.util.ExceptionHelper;

import java.util.Objects;

/**
 * Android {@link Scheduler}s that run actions on a {@link Looper}.
 */
public final class AndroidSchedulers {

    /**
     * A {@link Scheduler} which executes actions on the Android UI thread.
     */
    public static Scheduler mainThread() {
        Scheduler scheduler = MAIN_THREAD;
        // MAIN_THREAD is assigned only after the static block's null check, so this guard fails
        // only if class initialization itself failed.
        Objects.requireNonNull(scheduler, "scheduler == null");
        return scheduler;
    }

    /**
     * A {@link Scheduler} which executes actions on {@code looper}.
     */
    public static Scheduler fromLooper(Looper looper) {
        Objects.requireNonNull(looper, "looper == null");
        // Each call creates a new scheduler. async is false, so its messages stay subject to sync
        // barriers.
        return new HandlerScheduler(new Handler(looper), false);
    }

    private static final Scheduler MAIN_THREAD;

    static {
        Scheduler scheduler;
        try {
            // Reading the holder field creates the main-looper scheduler. Any throwable is
            // rethrown through ExceptionHelper.wrapOrThrow, which fails class initialization.
            scheduler = MainThreadHolder.MAIN_THREAD_SCHEDULER;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
        MAIN_THREAD = scheduler;
    }

    // Holds the scheduler bound to the main looper.
    private static final class MainThreadHolder {
        static final Scheduler MAIN_THREAD_SCHEDULER =
                new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
