/*
 * Search screen opened from a widget: it marks message dialogs as coming from the widget and
 * tracks the launch with the widget type. When Back finds no fragment to pop, it restores the
 * default account if the intent's account was temporary, then opens MainActivity with FRAGMENT_ID
 * 2100.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageTrigger;
import com.evernote.util.AccountUtils;
import com.evernote.util.DrawableUtil;
import com.evernote.util.WidgetTracker;
import com.obnevio.main.activity.MainActivity;
import logging2.Logger2;

public class WidgetSearchActivity extends SearchActivity {

    protected static final Logger2 log = Logger2.forClass(WidgetSearchActivity.class);

    @Override
    public void onBackPressed() {
        boolean result = false;
        try {
            // popBackStackImmediate can throw IllegalStateException. It is caught and logged so
            // Back never crashes, and result stays false, so the screen is then left.
            result = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            log.error("error popping fragment back stack, ignoring", e);
        }

        if (!result) {
            if (AccountUtils.accountManager().isIntentAccountTemporary(getIntent(), getAccount())) {
                AccountUtils.accountManager().restoreDefaultAccount();
            }

            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("FRAGMENT_ID", 2100));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        DrawableUtil.prepareIntent(intent, this);
        // Set before super.onCreate, so the superclass's onCreate already sees the widget origin.
        mShowDialogCallOrigin = MessageTrigger.TriggerPoint.FROM_WIDGET;
        super.onCreate(savedInstanceState);

        // A missing intent or a missing WIDGET_TYPE extra both fall back to the label "other".
        String type = intent != null ? intent.getStringExtra("WIDGET_TYPE") : null;
        if (type == null) {
            type = "other";
        }
        int trackingState = WidgetTracker.trackingState;
        Tracker.trackEvent("widget", "search", type, 0L);
    }

}
