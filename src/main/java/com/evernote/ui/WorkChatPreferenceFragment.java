package com.evernote.ui;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.evernote.AppPrefs;
import com.obnevio.R;

/**
 * Work chat settings: whether the note list shows work chat (AppPrefs.showWorkChat).
 */
public class WorkChatPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        SwitchPreference showWorkChat = new SwitchPreference(getActivity());
        showWorkChat.setPersistent(false);
        showWorkChat.setTitle(R.string.work_chat);
        showWorkChat.setChecked(AppPrefs.showWorkChat.getValue());
        showWorkChat.setOnPreferenceChangeListener((preference, newValue) -> {
            AppPrefs.showWorkChat.setValue((Boolean) newValue);
            return true;
        });
        screen.addPreference(showWorkChat);

        setPreferenceScreen(screen);
    }
}
