/*
 * Hosts a ContextFragment that receives the launching intent, and opts out of account change
 * listening and PIN lock.
 */
package com.evernote.ui;

import android.content.Intent;

public class ContextActivity extends EvernoteFragmentActivity {
    public ContextActivity() {
    }

    /**
     * The fragment gets the launching intent through pendingIntent.
     */
    @Override
    public EvernoteFragment createFragment() {
        // The current getIntent value is handed over as is, so the fragment reads the caller's
        // extras.
        Intent intent = this.getIntent();
        ContextFragment fragment = new ContextFragment();
        fragment.pendingIntent = intent;
        return fragment;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
