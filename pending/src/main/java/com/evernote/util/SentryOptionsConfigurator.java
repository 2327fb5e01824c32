/*
 * Supplies the Sentry setup as one shared instance. configure casts the options to
 * SentryAndroidOptions, so it expects Sentry to pass the Android subtype, and then picks one of
 * two DSNs by offline mode. It turns on historical ANR reports with thread dumps, tags the
 * environment with the build type and installs a before-send hook.
 */
package com.evernote.util;

import com.evernote.Evernote;

import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;

public final class SentryOptionsConfigurator implements Sentry.OptionsConfiguration {
    public static final SentryOptionsConfigurator INSTANCE = new SentryOptionsConfigurator();

    private SentryOptionsConfigurator() {
    }

    @Override // io.sentry.Sentry.OptionsConfiguration
    public final void configure(SentryOptions options) {
        SentryAndroidOptions sentryAndroidOptions = (SentryAndroidOptions) options;
        sentryAndroidOptions.setDsn(Evernote.isOfflineMode() ? "https://YOUR_SENTRY_KEY_1@sentry.example/7" : "https://YOUR_SENTRY_KEY_2@sentry.example/8");
        sentryAndroidOptions.setReportHistoricalAnrs(true);
        sentryAndroidOptions.setAttachAnrThreadDump(true);
        sentryAndroidOptions.setEnvironment(buildinfo.BuildInfo.getInstance(Evernote.getInstance())
                .getValue(buildinfo.BuildInfo.Key.BUILD_TYPE));
        sentryAndroidOptions.setBeforeSend(new CrashReporter.SentryBeforeSend(null));
    }
}
