package app.device.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.Arrays;

/**
 * A simple logger with a {@link String} tag. It creates a tagged log message and sends it to {@link Log}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MultiLogger implements Logger2 {

    /**
     * Shared by all instances. addLogger only ever replaces or fills this array, so log() reads
     * one consistent array through the volatile field.
     */
    private static volatile Logger2[] loggers = new Logger2[0];

    protected final String tag;
    protected final boolean enabled;

    /**
     * Creates a new enabled {@link MultiLogger}.
     *
     * @param tag The tag used for all messages
     */
    public MultiLogger(String tag) {
        this.tag = tag;
        enabled = true;
    }

    public MultiLogger(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    /**
     * Adds a global delegate that receives messages from every MultiLogger. Returns false, and
     * adds nothing, when an equal logger is already registered.
     */
    public static synchronized boolean addLogger(@NonNull Logger2 logger) {
        Logger2 existAlready = null;
        for (Logger2 logger2 : loggers) {
            if (logger.equals(logger2)) {
                existAlready = logger2;
                break;
            }
        }
        if (existAlready != null) {
            return false;
        }
        // Reuses the first empty slot before growing the array.
        int idx = 0;
        for (int used = loggers.length; idx < used; idx++) {
            if (loggers[idx] == null) {
                break;
            }
        }
        if (idx == loggers.length) {
            int size = loggers.length;
            // Grows by two slots but fills one, which leaves null holes that log() skips. For
            // example, lengths go 0 → 2 on the first add, the second add fills slot 1, and the
            // third add grows to 4.
            loggers = Arrays.copyOf(loggers, loggers.length + 2);
            loggers[size] = logger;
            return true;
        } else {
            loggers[idx] = logger;
            return true;
        }
    }

    @Override
    public void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable throwable) {
        // A disabled instance drops the message for both logcat and every delegate.
        if (!enabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        if (throwable != null) {
            sb.append('\n').append(Log.getStackTraceString(throwable));
        }
        // Logcat gets the message with the stack trace appended. Delegates get the plain message
        // and the throwable separately.
        Log.println(priority, tag, sb.toString());
        if (loggers.length > 0) {
            for (Logger2 l : loggers) {
                // Slots added by array growth stay null until filled.
                if (l != null) {
                    l.log(priority, tag, message, throwable);
                }
            }
        }
    }

    /**
     * Log a {@link Log#DEBUG} message.
     */
    public void debug(@NonNull String message) {
        log(Log.DEBUG, tag, message, null);
    }

    /**
     * Log a {@link Log#DEBUG} message.
     */
    public void debugFormat(@NonNull String format, Object... args) {
        // String.format throws IllegalFormatException when the format and args don't match, and
        // nothing is logged.
        log(Log.DEBUG, tag, String.format(format, args), null);
    }

    /**
     * Log a {@link Log#ERROR} message.
     */
    public void error(@NonNull String message) {
        log(Log.ERROR, tag, message, null);
    }

    /**
     * Log a {@link Log#ERROR} message.
     */
    public void errorFormat(@NonNull String format, Object... args) {
        log(Log.ERROR, tag, String.format(format, args), null);
    }

    /**
     * Log a {@link Log#ERROR} message.
     */
    public void errorThrowable(@NonNull Throwable throwable) {
        String message = throwable.getMessage();
        // message is @NonNull in log(), so a throwable without a message gets placeholder text.
        if (message == null) {
            message = "empty message";
        }
        log(Log.ERROR, tag, message, throwable);
    }

    /**
     * Log a {@link Log#ERROR} message.
     */
    public void errorThrowableFormat(@NonNull Throwable throwable, @NonNull String format, Object... args) {
        log(Log.ERROR, tag, String.format(format, args), throwable);
    }

    /**
     * Log a {@link Log#INFO} message.
     */
    public void info(@NonNull String message) {
        log(Log.INFO, tag, message, null);
    }

    /**
     * Log a {@link Log#INFO} message.
     */
    public void infoFormat(@NonNull String format, Object... args) {
        log(Log.INFO, tag, String.format(format, args), null);
    }

    /**
     * Log a {@link Log#WARN} message.
     */
    public void warning(@NonNull String message) {
        log(Log.WARN, tag, message, null);
    }

    /**
     * Log a {@link Log#WARN} message.
     */
    public void warningFormat(@NonNull String format, Object... args) {
        log(Log.WARN, tag, String.format(format, args), null);
    }

    /**
     * Log a {@link Log#WARN} message.
     */
    public void warningThrowableFormat(@NonNull Throwable throwable, @NonNull String format, Object... args) {
        log(Log.WARN, tag, String.format(format, args), throwable);
    }
}
