/*
 * Handles the forgot-password action in the privacy lock popup. It records a tracking event,
 * dismisses the popup, then opens the forgot-password screen from the note list fragment's
 * activity.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.PopupWindow;

import com.evernote.client.tracker.Tracker;
import com.obnevio.privatelock.ui.activity.PLForgetPasswordActivity;

class ForgetPasswordClickListener implements View.OnClickListener {

    final NoteListFragment noteListFragment;
    final PopupWindow popupWindow;

    ForgetPasswordClickListener(NoteListFragment noteListFragment, PopupWindow popupWindow) {
        this.noteListFragment = noteListFragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        Tracker.trackEvent("privacy_lock", "click", "forget_password", null);
        popupWindow.dismiss();
        PLForgetPasswordActivity.start(noteListFragment.mActivity);
    }
}
