package com.evernote.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evernote.Evernote;
import com.obnevio.R;

/**
 * The promotion page of the settings (header "Promotion entrance"): whether promotions (the
 * promotion list, the main screen's floating entrance, the note list's promotion item) and the
 * mine page's rewards entrance are shown. Both are on until the user turns them off.
 */
public class PromotionPreferenceFragment extends EvernotePreferenceFragment {

    private static final String KEY_PROMOTION_ENABLED = "PROMOTION_ENABLED";
    private static final String KEY_REWARDS_ENABLED = "REWARDS_ENABLED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.promotion_preferences);
    }

    public static boolean isPromotionEnabled() {
        return preferences().getBoolean(KEY_PROMOTION_ENABLED, true);
    }

    public static boolean isRewardsEnabled() {
        return preferences().getBoolean(KEY_REWARDS_ENABLED, true);
    }

    /** The app's default preferences, where the page's check boxes store their values. */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext());
    }
}
