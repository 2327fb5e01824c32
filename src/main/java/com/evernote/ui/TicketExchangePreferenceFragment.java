package com.evernote.ui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.obnevio.R;

/**
 * The "activate code" page (listed only while the new tier carousel is on): the code the user
 * types opens the tier carousel with it as the promo code, where the purchase takes its usual
 * course.
 */
public class TicketExchangePreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        EditTextPreference code = new EditTextPreference(getActivity());
        code.setPersistent(false);
        code.setTitle(R.string.activate_code);
        code.setDialogTitle(R.string.activate_code);
        code.setOnPreferenceChangeListener((preference, newValue) -> {
            String promoCode = newValue == null ? null : newValue.toString().trim();
            if (!TextUtils.isEmpty(promoCode)) {
                activity.startActivity(NewTierCarouselActivity.createOpaqueIntentWithPromoCode(
                        getAccount(), activity, true, null, "settings_activate_code", promoCode));
            }
            // The code is not kept: the carousel holds it.
            return false;
        });
        screen.addPreference(code);

        setPreferenceScreen(screen);
    }
}
