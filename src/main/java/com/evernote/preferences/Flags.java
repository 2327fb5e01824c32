package com.evernote.preferences;

import com.evernote.AppPrefs;

/**
 * Switches for testing, kept with the test preferences (AppPrefs.TestBooleanPref): off unless set
 * on the device.
 */
public final class Flags {

    /** When on, the notes shared in chat messages are not downloaded while the messages sync. */
    public static final Flag DISABLE_SHARED_NOTE_PREFETCH = new Flag("DISABLE_SHARED_NOTE_PREFETCH");

    /** When on, the one-time cleanup of linked notes after an upgrade (AppUpgrader) is skipped. */
    public static final Flag DISABLE_LINKED_NOTES_CLEANUP = new Flag("DISABLE_LINKED_NOTES_CLEANUP");

    private Flags() {
    }

    public static final class Flag {

        private final AppPrefs.TestBooleanPref pref;

        Flag(String key) {
            pref = new AppPrefs.TestBooleanPref(key, false);
        }

        public boolean isEnabled() {
            return pref.getValue();
        }
    }
}
