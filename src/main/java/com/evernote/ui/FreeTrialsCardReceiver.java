package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by NoteListFragment for ACTION_SERVICE_LEVEL_CHANGED: a new service level changes
 * which cards (such as the free-trial card) the list offers, so the card area is rebuilt.
 */
class FreeTrialsCardReceiver extends BroadcastReceiver {
    final NoteListFragment fragment;

    FreeTrialsCardReceiver(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fragment.refreshView();
    }
}
