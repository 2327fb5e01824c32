/*
 * Starts a captured intent from a fragment when run, which lets the launch be posted for later.
 */
package com.evernote.ui;

import android.content.Intent;

final class StartIntentRunnable implements Runnable {

    final ContextFragment fragment;

    final Intent intent;

    StartIntentRunnable(ContextFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The intent is used exactly as captured at construction.
        this.fragment.startActivity(this.intent);
    }
}
