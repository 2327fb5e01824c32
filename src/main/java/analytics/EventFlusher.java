package analytics;

import com.evernote.Evernote;
import com.evernote.android.log.LogComponent;

import java.util.concurrent.TimeUnit;

import app.component.ComponentResolver;
import logging2.Logger2;

/**
 * Writes out the analytics hits still waiting: Tracker records each hit to the app log, so
 * flushing means getting the log's pending writes into its file before the process goes down.
 */
public final class EventFlusher {

    private static final Logger2 LOG = Logger2.forClass(EventFlusher.class);

    /** At most this long is waited for the log file, so a crash is never held up for good. */
    private static final long TIMEOUT_SECONDS = 2;

    private EventFlusher() {
    }

    public static void flush() {
        try {
            ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), LogComponent.class)
                    .getLogManager()
                    .flushAndGetLogFiles()
                    .ignoreElement()
                    .blockingAwait(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Throwable t) {
            LOG.warn("could not flush the pending events", t);
        }
    }
}
