package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.obnevio.R;

/**
 * The legal page: the privacy policy and the terms of service of the account's service, each
 * opened in a WebActivity.
 */
public class LegalPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        Preference privacyPolicy = new Preference(getActivity());
        privacyPolicy.setTitle(R.string.pref_privacy_policy);
        privacyPolicy.setOnPreferenceClickListener(preference -> {
            openUrl(Constants.getPrivacyPolicyUrl(getAccount().info().getServiceUrl()));
            Tracker.trackEvent("settings", "legal", "view_privacy_policy", 0L);
            return true;
        });
        screen.addPreference(privacyPolicy);

        Preference termsOfService = new Preference(getActivity());
        termsOfService.setTitle(R.string.pref_terms_of_service);
        termsOfService.setOnPreferenceClickListener(preference -> {
            openUrl(Constants.getServiceTermsUrl(getAccount().info().getServiceUrl()));
            Tracker.trackEvent("settings", "legal", "view_terms_service", 0L);
            return true;
        });
        screen.addPreference(termsOfService);

        setPreferenceScreen(screen);
    }

    private void openUrl(String url) {
        activity.startActivity(WebActivity.createUriIntent(activity, Uri.parse(url)));
    }
}
