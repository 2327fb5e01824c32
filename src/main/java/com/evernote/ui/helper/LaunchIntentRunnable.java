/*
 * Starts the held intent from the broker activity when one was given, then reports the deep link
 * for that activity's account. The report is made even when the intent is null.
 */
package com.evernote.ui.helper;

import android.content.Intent;

import com.evernote.Evernote;

class LaunchIntentRunnable implements Runnable {
    final URIBrokerActivity activity;
    final Intent intent;
    LaunchIntentRunnable(URIBrokerActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
    @Override
    public void run() {
        Intent intent = this.intent;
        if(intent != null) {
            activity.startActivity(intent);
        }
        Evernote.onDeepLink(activity.getAccount());
    }
}
