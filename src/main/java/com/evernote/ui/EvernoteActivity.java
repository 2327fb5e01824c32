package com.evernote.ui;

import logging2.Logger2;

/**
 * The base of the app's plain screens: an EvernoteFragmentActivity (account, dialogs, toolbar,
 * pin lock handling) whose screens ask for the PIN when the app comes back, unless a screen
 * overrides isPinLockable().
 */
public abstract class EvernoteActivity extends EvernoteFragmentActivity {

    public static final Logger2 LOGGER = Logger2.forClass(EvernoteActivity.class);

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
