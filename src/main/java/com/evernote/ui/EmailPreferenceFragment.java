package com.evernote.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

/**
 * The account's note email address (the email gateway that files mailed notes into the account).
 * Tapping it copies the address.
 */
public class EmailPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        final String address = getAccount().getAccountInfo().getEmailGateway();
        Preference email = new Preference(getActivity());
        email.setTitle(R.string.pref_evernote_email_title);
        email.setSummary(address);
        email.setEnabled(!TextUtils.isEmpty(address));
        email.setOnPreferenceClickListener(preference -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.pref_evernote_email_title), address));
                ToastUtils.show(address);
            }
            return true;
        });
        screen.addPreference(email);

        setPreferenceScreen(screen);
    }
}
