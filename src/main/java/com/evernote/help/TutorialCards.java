package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.tracker.Tracker;

/**
 * Records which features the user has tried, so that the tutorial cards and hints for a feature
 * stop once it was used. Kept in the "TutorialCards.pref" preferences (InspirationalCards keeps its
 * card states in the same file).
 */
public final class TutorialCards {

    static final String PREFS_NAME = "TutorialCards.pref";

    /** The features that tutorial cards teach. */
    public enum Feature {
        WEB_CLIPPER,
        NEW_NOTE_FROM_PLUS,
        NOTE_EDIT,
        SNAPSHOT;

        String prefKey() {
            return "FEATURE_USED_" + name();
        }
    }

    private TutorialCards() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFeatureUsed(Context context, Feature feature) {
        return prefs(context).getBoolean(feature.prefKey(), false);
    }

    /**
     * Records that the feature was used. With track set, the first use is also sent as an
     * analytics event.
     */
    public static void updateFeatureUsed(Context context, Feature feature, boolean track) {
        if (isFeatureUsed(context, feature)) {
            return;
        }
        prefs(context).edit().putBoolean(feature.prefKey(), true).apply();
        if (track) {
            Tracker.trackEvent("tutorial", "feature_used", feature.name().toLowerCase(java.util.Locale.US));
        }
    }
}
