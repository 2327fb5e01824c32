/*
 * Verification callback for publishing a note. An unverified user gets the bind-mobile dialog on
 * the host activity. A verified user triggers a discover/click_publish tracking event, and the
 * publish activity then starts for the fragment's note GUID.
 */
package com.evernote.ui.note;

import android.content.Context;

import com.evernote.client.tracker.Tracker;
import com.obnevio.everhub.EverHubNotePublishActivity;
import com.obnevio.login.LoginHelper;

class LoginPublishCallback implements LoginHelper.VerificationCallback {

    final CeNoteFragment fragment;

    LoginPublishCallback(CeNoteFragment cefixme) {
        fragment = cefixme;
    }

    @Override
    public void onUnverified() {
        LoginHelper.showEverHubBindMobileDialog(fragment.getHostActivity());
    }

    @Override
    public void onVerified() {
        Tracker.trackEvent("discover", "click_publish", "", null);
        Context context = fragment.requireContext();
        String s = fragment.getNoteGuid2();
        EverHubNotePublishActivity.Launcher.start(context, s, true);
    }
}
