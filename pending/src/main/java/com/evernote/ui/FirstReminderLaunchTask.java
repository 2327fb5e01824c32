/*
 * Opens FirstReminderBannerActivity from the note fragment with request code 6, so the fragment's
 * result callback receives that code when the activity returns.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.ui.widget.FirstReminderBannerActivity;

import java.util.Objects;

class FirstReminderLaunchTask implements Runnable {
    final NewNoteFragment fragment;

    FirstReminderLaunchTask(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        NewNoteFragment newNoteFragment = this.fragment;
        Objects.requireNonNull(newNoteFragment);
        newNoteFragment.startActivityForResult(new Intent(newNoteFragment.mActivity, FirstReminderBannerActivity.class), 6);
    }
}
