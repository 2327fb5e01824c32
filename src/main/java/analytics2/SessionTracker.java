/*
 * Keeps an analytics session id and reports foreground time. Most calls do nothing unless one gate
 * holds: shouldShowUpdateNotice is true and getForked is false. onResume refreshes the session and
 * posts a two-minute timeout. onTimeout and onPause report the elapsed whole seconds as
 * "active_duration" events. onPause and markStopped record when the app left, so a refresh after
 * more than thirty idle minutes creates a new id. State changes happen under the instance's
 * monitor.
 */
package analytics2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.CrashReporter;
import device.DeviceInfo;
import com.obnevio.privacy.PrivacyPolicy;

import java.util.Set;

public final class SessionTracker {
    interface Clock {}
    interface HandlerSource {}
    interface Sink {}
    interface Reporter {}
    interface Logger2 {}


    interface TimeoutHandle {}

    // a new session id is created after 30 minutes in the background
    private static final long IDLE_TIMEOUT_MS = 30 * 60 * 1000L;

    private final Clock clock;
    private final HandlerSource handlerSource;

    /**
     * Non-null while a timeout is posted; onResume checks it to avoid scheduling twice and onPause
     * uses it to cancel.
     */
    private TimeoutHandle timeoutHandle;

    private String sessionId;
    private boolean paused, inForeground;

    /**
     * Elapsed-realtime millis from which unreported active time is counted, or -1 when not timing;
     * pausedAt likewise holds the pause time or -1.
     */
    private long activeStart = -1L;
    private long pausedAt = -1L;

    SessionTracker(
            Clock clock,
            HandlerSource handlerSource,
            Sink eventSink,
            Reporter errorReporter,
            Logger2 diagnosticsLogger
    ) {
        // Only the clock and handler source are stored. handlerSource must be a HandlerProvider
        // because scheduleTimeout casts it.
        this.clock = clock;
        this.handlerSource = handlerSource;
    }

    public static void onTimeout(SessionTracker tracker) {
        // Uses the same monitor as the synchronized methods. While still in the foreground with
        // the gate open, it reports elapsed whole seconds and posts another timeout; otherwise it
        // stops timing.
        synchronized (tracker) {
            tracker.timeoutHandle = null;
            if (tracker.inForeground && PrivacyPolicy.shouldShowUpdateNotice() && !CrashReporter.getAppStartComponent().getForked()) {
                tracker.accumulateActiveTime();
                tracker.scheduleTimeout();
            } else {
                tracker.activeStart = -1L;
            }
        }
    }

    private void ensureSession() {
        if (sessionId == null) {
            newSessionId();
        }
    }

    private void newSessionId() {
        // reading the field makes sure AnalyticsParams is initialized
        Set<String> keys = AnalyticsParams.knownKeys;
        String did = DeviceInfo.getDeviceId();
        if (did == null || did.length() == 0) {
            did = "unknown";
        }
        // Device id "abc" at epoch millis 42 gives "android_abc_42".
        sessionId = "android_"
                + did
                + "_"
                + System.currentTimeMillis();
    }

    public synchronized void touchSession() {
        if (!PrivacyPolicy.shouldShowUpdateNotice() || CrashReporter.getAppStartComponent().getForked()) {
            return;
        }
        refreshSession();
    }

    private void refreshSession() {
        ensureSession();
        // Paused at 1,000 and refreshed at 1,800,001 gives a gap above 1,800,000, so a new id is
        // made; exactly 30 minutes keeps the old id. Clearing pausedAt keeps the same pause from
        // counting twice.
        if (pausedAt >= 0L && SystemClock.elapsedRealtime() - pausedAt > IDLE_TIMEOUT_MS) {
            newSessionId();
        }
        pausedAt = -1L;
    }

    /* package */ synchronized String getSessionId() {
        if (!PrivacyPolicy.shouldShowUpdateNotice() || CrashReporter.getAppStartComponent().getForked()) {
            return null;
        }
        ensureSession();
        return sessionId;
    }

    public synchronized void markStopped() {
        if (!PrivacyPolicy.shouldShowUpdateNotice() || CrashReporter.getAppStartComponent().getForked()) {
            return;
        }
        if (!paused) {
            ensureSession();
            // The earliest pause is kept, so the idle gap is measured from when the app first
            // stopped.
            if (pausedAt < 0L) {
                pausedAt = SystemClock.elapsedRealtime();
            }
            paused = true;
        }
    }

    public synchronized void onPause() {
        inForeground = false;
        if (timeoutHandle != null) {
            PendingTimeout timeout = (PendingTimeout) timeoutHandle;
            // timeoutHandle is only ever set to a PendingTimeout by scheduleTimeout, so the cast
            // holds.
            timeout.handler.removeCallbacks(timeout.task);
            timeoutHandle = null;
        }
        // Time is flushed before activeStart is reset, so the seconds since the last report are
        // not lost.
        if (PrivacyPolicy.shouldShowUpdateNotice() && !CrashReporter.getAppStartComponent().getForked() && activeStart >= 0L) {
            accumulateActiveTime();
            pausedAt = SystemClock.elapsedRealtime();
        }
        activeStart = -1L;
    }

    public synchronized void onResume() {
        // inForeground is set even when the gate is closed, so resumeIfActive and onTimeout still
        // see the visible state.
        inForeground = true;
        if (!PrivacyPolicy.shouldShowUpdateNotice() || CrashReporter.getAppStartComponent().getForked()) {
            return;
        }
        refreshSession();
        // A pending timeout means timing is already running, and restarting activeStart would drop
        // the unreported interval.
        if (timeoutHandle != null) {
            return;
        }
        activeStart = SystemClock.elapsedRealtime();
        scheduleTimeout();
    }

    private void scheduleTimeout() {
        ActionRunnable action = new ActionRunnable(this, 0);
        Handler handler = ((HandlerProvider) handlerSource).handler;
        // Two minutes, on the handler's thread, which for the shared instance is the main looper.
        handler.postDelayed(action, 2 * 60 * 1000L);
        timeoutHandle = new PendingTimeout(handler, action);
    }

    public synchronized void resumeIfActive() {
        if (!inForeground) {
            return;
        }
        onResume();
    }

    private void accumulateActiveTime() {
        long now = SystemClock.elapsedRealtime();
        // Only whole seconds are reported, and activeStart advances by exactly that amount so the
        // remainder carries over: start 10,000 and now 12,700 report "2" and move start to 12,000.
        long deltaSec = (now - activeStart) / 1000L;
        if (deltaSec <= 0) return;
        activeStart += deltaSec * 1000L;
        Tracker.trackEvent("active_duration", String.valueOf(deltaSec), "front", null);
    }

    static class Holder {
        /**
         * Created on first access to Holder, relying on the JVM's thread-safe class
         * initialization.
         */
        static final SessionTracker INSTANCE = new SessionTracker(
                new ElapsedClock(),
                new HandlerProvider(new Handler(Looper.getMainLooper())),
                NoOpSink.INSTANCE,
                NoOpReporter.INSTANCE,
                NoOpLogger.INSTANCE
        );
    }

    public static SessionTracker getInstance() {
        return Holder.INSTANCE;
    }
}
