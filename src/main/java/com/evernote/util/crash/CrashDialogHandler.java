/*
 * Handles uncaught exceptions by first dropping a few network errors and one permission-related
 * message. It takes over the crash for everything else: it trims oversized preference files, logs
 * the exception with its whole cause chain, then either flags crashes for sending on the next
 * startup or opens the crash dialog activity. After that it kills the process. The `preferences`
 * and `logger` fields must be filled in by `CrashHandlerInjector` before an exception arrives. If
 * any step of the takeover throws, the wrapped default handler receives the original exception.
 */
package com.evernote.util.crash;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.log.LogManager;
import com.evernote.preferences.PreferenceCleaner;
import com.evernote.util.AccountUtils;

import app.component.ComponentResolver;
import logging2.Logger2;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class CrashDialogHandler implements Thread.UncaughtExceptionHandler {

    protected static final Logger2 LOG = Logger2.forClass(CrashDialogHandler.class);

    // Set by CrashHandlerInjector.
    PreferenceCleaner preferences;
    LogManager logger;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashDialogHandler(@NonNull Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
        // The constructor passes this handler to the `CrashCallback` resolved from the app
        // context. This happens before the injected fields can have been set.
        ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), CrashCallback.class).onCrash(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // Only the top-level exception's class is tested, not its causes. These cases log one
        // fixed message and return without killing the process.
        if (exception instanceof UnknownHostException || exception instanceof ConnectException ||
                exception instanceof SocketTimeoutException) {
            LOG.error("UnknownHostException", null);
            //Encountered UnknownHostException. Ignoring the exception
        } else if (exception.getMessage() != null && exception.getMessage().contains("android.permission.OBSERVE_GRANT_REVOKE_PERMISSIONS")) {
            LOG.error("android.permission.OBSERVE_GRANT_REVOKE_PERMISSIONS", null);
            //Encountered a crash for permission android.permission.OBSERVE_GRANT_REVOKE_PERMISSIONS. Ignoring the exception
        } else {
            try {
                try {
                    // Runs in its own try block, so a failure while cleaning preferences is only
                    // logged and the crash still goes on to logging and the dialog.
                    preferences.clearOversizedPrefs(exception);
                } catch (Throwable e) {
                    LOG.error("Error while cleaning up pref files", e);
                }

                try {
                    LOG.wtf("FATAL EXCEPTION!! -- Taking over default handler.", exception);
                    Throwable cause = exception.getCause();
                    // Logs each nested cause in turn until `getCause` returns null.
                    while (cause != null) {
                        LOG.wtf("cause: ", cause);
                        cause = cause.getCause();
                    }

                    // When the app isn't visible, no dialog is shown and the process is killed silently
                    if (!AccountUtils.visibility().hasStartedActivities()) {
                        LOG.wtf("Application is not visible, silently killing process.", null);
                        // Nothing is shown to the user here; the flag records that crash reports
                        // should go out at the next startup.
                        AppPrefs.sendCrashesOnStartup.setValue(true);
                    } else {
                        LOG.wtf("Application is visible. Showing Evernote crash dialog ...", null);

                        final Context app = Evernote.getAppContext();
                        // `FLAG_ACTIVITY_NEW_TASK` is required because the activity is started
                        // from the application context rather than from an activity.
                        final Intent intent = new Intent(app, ENCrashDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.startActivity(intent);
                    }
                } finally {
                    // The log manager is shut down whether the dialog launched or not. If shutdown
                    // throws, the outer catch hands the crash to the default handler.
                    logger.shutdown();
                }
            } catch (Throwable th2) {
                // Fall back to the default handler if taking over failed
                defaultHandler.uncaughtException(thread, exception);
            } finally {
                // Reached on every non-ignored path, including after the default handler has run,
                // so the process is always killed there.
                AccountUtils.evernoteProcess().kill();
            }
        }
    }
}
