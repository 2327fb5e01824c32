/*
 * Fills in the two package-visible dependencies of `CrashDialogHandler` from providers, acting as
 * a Dagger members injector. The handler reads `logger` and `preferences` only when a crash
 * arrives, so injection must happen before that. The static setters let callers set either field
 * directly without a provider.
 */
package com.evernote.util.crash;

import com.evernote.android.log.LogManager;
import com.evernote.preferences.PreferenceCleaner;

public final class CrashHandlerInjector implements dagger.MembersInjector<CrashDialogHandler> {

    private final javax.inject.Provider<LogManager> loggerProvider;
    private final javax.inject.Provider<PreferenceCleaner> preferencesProvider;

    public CrashHandlerInjector(javax.inject.Provider<LogManager> loggerProvider,
                                javax.inject.Provider<PreferenceCleaner> preferencesProvider) {
        this.loggerProvider = loggerProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public void injectMembers(CrashDialogHandler instance) {
        // Each provider is queried once per injection, and the log manager is set before the
        // preference cleaner.
        setLogger(instance, loggerProvider.get());
        setPreferences(instance, preferencesProvider.get());
    }

    public static void setLogger(CrashDialogHandler instance, LogManager logger) {
        instance.logger = logger;
    }

    public static void setPreferences(CrashDialogHandler instance, PreferenceCleaner preferences) {
        instance.preferences = preferences;
    }
}
