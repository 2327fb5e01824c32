/*
 * Decides whether an uncaught exception can be swallowed. Ignorable exceptions are only reported
 * to `CrashReporter`, and the handler returns without involving the default handler. Other
 * exceptions get their crash time stored; if the app has no started activities and a crash was
 * recent, the process is killed. Otherwise the exception is tracked by type, analytics are
 * flushed, and it is passed to the wrapped default handler. `shouldIgnore` checks the message
 * first, then the thread, then walks stack frames and finally the cause chain.
 */
package com.evernote.util.crash;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.android.log.LogComponent;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;

import analytics.EventFlusher;
import app.component.ComponentResolver;
import app.helper.CommonUtils;
import logging2.Logger2;

import java.util.concurrent.TimeUnit;

public class IgnorableExceptionHandler implements Thread.UncaughtExceptionHandler {

    protected static final Logger2 LOG = Logger2.forClass(IgnorableExceptionHandler.class);

    // list of stack-trace prefixes that must not be ignored. So if any element in the stack-trace has
    // one of these packages, the exception is passed on to the parent handler.
    private static final String[] IGNORED_PACKAGE_PREFIXES = {
            "com.evernote", // so we don't ignore our own crashes :)
            "com.astuetz",
            "com.commonsware",
            "com.mobeta.android.dslv",
            "viewpagerindicator",
            "de.tavendo.autobahn",
            "org.tagsoup",
    };

    /**
     * Known SDK packages whose exceptions are ignored.
     */
    private enum KnownSdkPackage {
        /**
         * The only constant built with the array constructor, so it matches two prefixes; the
         * other constants match one each.
         */
        GOOGLE_PLAY_SERVICES(new String[]{
                "com.google.android.gms.internal",
                "com.google.android.gms.common.api.GoogleApiActivity"
        }, "Google Play Services"),
        FIREBASE("com.google.firebase", "Firebase"),
        FACEBOOK("com.facebook", "Facebook"),
        /**
         * Only used for testing.
         */
        DEBUG_PACKAGE(CommonUtils.class.getPackage().getName(), "Package for testing");

        KnownSdkPackage(String packageName, String tag) {
            this.mPackageNames = new String[]{packageName};
            this.mTag = tag;
        }

        KnownSdkPackage(String[] packageNames, String tag) {
            this.mPackageNames = packageNames;
            this.mTag = tag;
        }

        final String[] mPackageNames;
        final String mTag;

        /**
         * A plain string-prefix test: for example "com.facebook.login.Foo" matches `FACEBOOK`. A
         * null class name never matches.
         */
        boolean containsClass(String className) {
            if (className == null) {
                return false;
            }
            for (String packageName : mPackageNames) {
                if (className.startsWith(packageName)) {
                    return true;
                }
            }
            return false;
        }

        String getTag() {
            return mTag;
        }
    }

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public IgnorableExceptionHandler(@NonNull Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    /**
     * The permission-message check runs before the main-thread check, so that message is ignored
     * even on the main thread.
     */
    protected static boolean shouldIgnore(Throwable ex) {
        if (ex.getMessage() != null && ex.getMessage().contains("android.permission.OBSERVE_GRANT_REVOKE_PERMISSIONS")) {
            // Encountered a crash for permission android.permission.OBSERVE_GRANT_REVOKE_PERMISSIONS. Ignoring the exception
            LOG.debug("Allowing Exception " + ex + " since it's a known exception that can be ignored.", null);
            return true;

        } else if (DisplayUtils.isMainThread()) {
            // Crashes on the main thread hang the app if ignored
            LOG.warn("Allowing Exception " + ex +
                    " since crashes that happen on the main thread will hang the app if ignored.", null);
            return false;

        } else {
            // try to figure out using the stack trace if it's our exception or a dependency we're aware of
            final StackTraceElement[] stackTraceElements = ex.getStackTrace();
            if (stackTraceElements != null) {
                // Frames are examined top of stack first, and within a frame the internal prefixes
                // are checked before the SDK packages. The first frame that matches either
                // decides. For example, a `com.facebook` frame above a `com.evernote` frame makes
                // the exception ignorable.
                for (StackTraceElement element : stackTraceElements) {
                    final String elementClassName = element.getClassName();

                    for (String prefix : IGNORED_PACKAGE_PREFIXES) {
                        if (elementClassName != null && elementClassName.startsWith(prefix)) {
                            LOG.debug("Allow exception since it's from an internal package "
                                    + prefix, null);
                            return false;
                        }
                    }

                    // check sdk exceptions
                    for (KnownSdkPackage sdkPackage : KnownSdkPackage.values()) {
                        if (sdkPackage.containsClass(elementClassName)) {
                            MiscUtils.appendAndLog(new StringBuilder("Ignore exception since it's from "),
                                    sdkPackage.getTag(), LOG, null);
                            return true;
                        }
                    }
                }
            }

            // Reached only when no frame matched. The cause is then checked the same way,
            // including its message.
            if (ex.getCause() != null) {
                return shouldIgnore(ex.getCause());
            }
        }

        // Result when there is no stack trace match and no cause left, so unknown exceptions are
        // not ignored.
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final boolean ignore = shouldIgnore(ex);
        LOG.wtf("Uncaught exception -- checking if we can ignore it: " + ignore, ex);
        if (ignore) {
            CrashReporter.reportException(ex);
        } else {

            // Written for every exception that is not ignored, before the throttle check below.
            AppPreferences.writeLong("LAST_CRASH_TIME", System.currentTimeMillis());

            // The recent-crash window is 30 seconds on internal builds and 3 minutes otherwise.
            // Throttling applies only when no activities have started.
            if (!AccountUtils.visibility().hasStartedActivities()
                    && Evernote.isCrashRecent(AccountUtils.features().isInternalBuild() ? TimeUnit.SECONDS.toMillis(30) : TimeUnit.MINUTES.toMillis(3))) {

                try {
                    LOG.wtf("Application is not visible and has crashed very recently. Throttle crash reporting.", null);
                    ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), LogComponent.class).getLogManager().shutdown();
                } finally {
                    // Runs in `finally`, so the process is killed even if log shutdown throws. The
                    // return then skips tracking and the default handler.
                    AccountUtils.evernoteProcess().kill();
                }
                return;
            }

            String component;
            // Tested with `instanceof` in order, so subclasses fall into their parent's bucket;
            // for example `ArrayIndexOutOfBoundsException` becomes "IndexOutOfBoundsException".
            if (ex instanceof NullPointerException) {
                component = "NullPointerException";
            } else if (ex instanceof IndexOutOfBoundsException) {
                component = "IndexOutOfBoundsException";
            } else if (ex instanceof SecurityException) {
                component = "SecurityException";
            } else if (ex instanceof IllegalStateException) {
                component = "IllegalStateException";
            } else {
                component = "OtherException";
            }
            // track coverall of crashes
            Tracker.trackEvent("internal_android_exception", "Evernote", "CrashHandler", 0);
            // Track exception broken down by type
            Tracker.trackEvent("internal_android_exception", "Evernote", component, 0);

            LOG.wtf("Can't ignore, Notifying parent exception handler", null);

            // Queued analytics, including the two events above, are flushed before control passes
            // to the default handler.
            EventFlusher.flush();

            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
