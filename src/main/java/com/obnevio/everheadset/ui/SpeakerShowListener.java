/*
 * Saves the switch state as a boolean whose key is "key_show_speaker" with the current user id
 * appended, so id 42 gives "key_show_speaker42". It holds no state, so the one INSTANCE can serve
 * any switch.
 */
package com.obnevio.everheadset.ui;

import android.widget.CompoundButton;

import com.evernote.Evernote;
import com.evernote.util.AccountUtils;
import com.obnevio.utils.AccountPrefs;

public final class SpeakerShowListener implements CompoundButton.OnCheckedChangeListener {

    public static final SpeakerShowListener INSTANCE = new SpeakerShowListener();

    public final void onCheckedChanged(final CompoundButton compoundButton, boolean z) {
        // the setting is stored per account
        AccountPrefs.putBoolean(Evernote.getAppContext(), "key_show_speaker" + AccountUtils.accountManager().getAccount().getUserId(), z);
    }

    private SpeakerShowListener() {
    }
}
