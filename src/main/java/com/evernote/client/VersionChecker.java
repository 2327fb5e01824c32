/*
 * Asks the user store whether this client's protocol version 1.28 is supported, at most once per
 * day. The result is kept in a static field and mirrored into app prefs. An unsupported answer
 * raises UnsupportedVersionException to the caller. forceRefreshStatus clears the throttle and
 * checks again through a fresh bootstrap session, while isLastVersionSupported returns the cached
 * answer.
 */
package com.evernote.client;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.help.ThresholdTimer;
import com.evernote.thrift.ThriftException;
import com.evernote.util.AccountUtils;

import app.auth.rpc.UserStoreClient;
import app.sync.SyncUtils;
import logging2.Logger2;

import java.util.concurrent.TimeUnit;

public class VersionChecker {
    protected static final Logger2 LOG = Logger2.forClass(VersionChecker.class);
    /**
     * The threshold is one day, that is 86,400,000 ms.
     */
    private static ThresholdTimer versionCheckThrottle = new ThresholdTimer(TimeUnit.DAYS.toMillis(1L));
    private static boolean versionSupported = true;

    public static void checkVersionSupported(UserStoreClient userStore, String userAgent) throws UnsupportedVersionException {
        // Throttled calls return quietly, even when the last result was unsupported; the cached
        // answer is in isLastVersionSupported.
        if (!versionCheckThrottle.isThresholdReached()) {
            return;
        }
        Logger2 logger = LOG;
        Exception exception = null;
        logger.debug("checkForUnsupportedVersion - checking version", null);
        boolean supported = true;
        try {
            logger.debug("checkForUnsupportedVersion - version = 1.28", null);
            // If the call throws, the error is logged and supported keeps its true default, so an
            // error counts as supported.
            supported = isVersionSupported(userStore, userAgent);
        } catch (Exception e) {
            exception = e;
            LOG.error("checkForUnsupportedVersion - exception thrown: ", e);
        } finally {
            // The throttle is touched in finally, so even a failed check delays the next one by a
            // day.
            versionCheckThrottle.touch();
            LOG.debug((new StringBuilder()).append("checkForUnsupportedVersion - versionSupported = ").append(supported).toString(), null);
        }
        versionSupported = supported;
        // StandardDialogActivity shows the unsupported-version notice only for the version recorded here
        AppPrefs.unsupportedProtocolVersion.setValue(supported ? null : "1.28");
        if (!supported) {
            throw new UnsupportedVersionException(exception != null ? exception.getMessage() : "");
        }
    }

    private static boolean isVersionSupported(UserStoreClient userStore, String userAgent) throws ThriftException {
        // The test overrides apply only when not in offline mode and the features check passes;
        // the after-login override also needs an active account.
        if (!Evernote.isOfflineMode() && AccountUtils.features().isEnabled()) {
            if (AccountUtils.accountManager().hasActiveAccount() && AppPrefs.TestPrefs.forceUnsupportedVersionAfterLogin.getValue()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_AFTER_LOGIN is on; returning false", null);
                return false;
            }
            if (AppPrefs.TestPrefs.forceUnsupportedVersionBeforeLogin.getValue()) {
                LOG.warn("checkVersion - FORCE_UNSUPPORTED_VERSION_BEFORE_LOGIN is on; returning false", null);
                return false;
            }
        }
        // protocol version 1.28
        return userStore.checkVersion(userAgent, (short) 1, (short) 28);
    }

    public static void forceRefreshStatus() {
        if (Evernote.isOfflineMode()) {
            LOG.debug("forceRefreshStatus - called on public build; aborting", null);
        } else {
            LOG.debug("forceRefreshStatus - resetting and refreshing", null);
            // Resetting the throttle lets the check below run at once; any exception it throws is
            // swallowed and the result is kept only in the cached field and the pref.
            versionCheckThrottle.reset();
            BootstrapSession bootstrapsession = new BootstrapSession(null, 0);
            if (!Evernote.isOfflineMode()) {
                try {
                    checkVersionSupported(bootstrapsession.userStore, bootstrapsession.userAgent);
                    return;
                } catch (Exception exception) {
                    return;
                }
            }
        }
    }

    public static boolean isLastVersionSupported() {
        Logger2 logger = LOG;
        // Logs the cached value before returning it.
        SyncUtils.logAppended(new StringBuilder("lastSupportedResult - returning "), versionSupported, logger, null);
        return versionSupported;
    }

    public static class UnsupportedVersionException extends Exception {

        public UnsupportedVersionException(String s) {
            // With the empty string passed when there is no exception, the message reads "Client
            // version  not supported." with two spaces.
            super("Client version " + s + " not supported.");
        }
    }

}
