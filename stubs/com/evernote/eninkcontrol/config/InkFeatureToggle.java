// Stand-in for the ink control's InkFeatureToggle (com.evernote.eninkcontrol.config): whether the ink
// feature is on, kept in the app's preferences; with it off the ink tools are hidden.
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.content.SharedPreferences;

public final class InkFeatureToggle {

    private static final String PREFS = "ink_feature_toggle";
    private static final String KEY_ENABLED = "enabled";

    private static SharedPreferences sPrefs;
    private static boolean sEnabled = true;

    private InkFeatureToggle() {
    }

    public static synchronized void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sEnabled = sPrefs.getBoolean(KEY_ENABLED, true);
    }

    public static synchronized void setEnabled(boolean enabled) {
        sEnabled = enabled;
        if (sPrefs != null) {
            sPrefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
        }
    }

    public static synchronized boolean isEnabled() {
        return sEnabled;
    }

    public static boolean shouldHideInkTools() {
        return !isEnabled();
    }
}
