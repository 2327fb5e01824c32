package app.device.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A simple logging interface.
 */
public interface Logger2 {

    /**
     * Log a string to the log.
     *
     * @param priority  Android log level, see {@link android.util.Log}
     * @param tag       Log tag
     * @param message   Log message
     * @param throwable Additional exception to log
     */
    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable throwable);
}
