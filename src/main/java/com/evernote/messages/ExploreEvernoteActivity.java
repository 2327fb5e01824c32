/*
 * Hosts ExploreEvernoteFragment in a pin-lockable activity and passes activity results to
 * GoogleDriveAuth before the normal handling.
 */
package com.evernote.messages;

import android.content.Intent;

import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import logging2.Logger2;

public class ExploreEvernoteActivity extends EvernoteFragmentActivity {
    protected static final Logger2 log = Logger2.forClass(ExploreEvernoteActivity.class);

    @Override
    public EvernoteFragment createFragment() {
        return new ExploreEvernoteFragment();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        log.debug("onActivityResult - requestCode = " + i + "; resultCode = " + i2, null);
        // Google Drive authorization results are handled first, before the superclass sees the
        // result.
        GoogleDriveAuth.onActivityResult(i, i2, intent);
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public String getGAName() {
        return "ExploreEvernoteActivity";
    }

    @Override
    public boolean isPinLockable() {
        // The screen is covered by the app's PIN lock.
        return true;
    }
}
