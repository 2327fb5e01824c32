package com.evernote.util.crash;

import com.evernote.android.log.LogManager;
import com.evernote.preferences.PreferenceCleaner;

/**
 * Fills CrashDialogHandler's package-private fields. Both setters must run before any exception
 * reaches the handler.
 */
public final class CrashHandlerInjector implements dagger.MembersInjector<CrashDialogHandler> {

    public static void setLogger(CrashDialogHandler instance, LogManager logger) {
        instance.logger = logger;
    }

    public static void setPreferences(CrashDialogHandler instance, PreferenceCleaner preferences) {
        instance.preferences = preferences;
    }
}
