/*
 * Receives an incoming link and acts only on an http or https URI whose path is exactly one
 * segment equal to ViewMessage, ignoring case; every path through onCreate ends in finish(). For a
 * match it blocks the WC_TUTORIAL_EXISTING message card, starts the launch intent from
 * FeatureFlags and reports the deep link for the current account, while any other intent,
 * including one with no data, is closed without further work.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.UsageTracker;

import java.util.List;
import flags.FeatureFlags;
import logging2.Logger2;

public class AppURIBrokerActivity extends EvernoteActivity {

    protected static final Logger2 LOGGER = Logger2.forClass(AppURIBrokerActivity.class);

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        final Intent launchingIntent = this.getIntent();
        LOGGER.debug("App URI broker invoked:" + launchingIntent, null);
        if (launchingIntent != null) {
            Uri uri = launchingIntent.getData();
            if (uri == null) {
                finish();
                return;
            }

            // Only web links of the form .../ViewMessage are handled
            if (uri.toString().startsWith("https://") || uri.toString().startsWith("http://")) {
                List<String> segmentList = uri.getPathSegments();
                if (segmentList != null && segmentList.size() == 1 && "ViewMessage".equalsIgnoreCase(segmentList.get(0))) {
                    MessageManager messageManager = MessageManager.getInstance();
                    messageManager.setMessageState(MessageCard.CardShowContext.WC_TUTORIAL_EXISTING, MessageCard.CardState.BLOCKED, false);
                    LOGGER.debug("URIBrokerActivity:onCreate: ViewMessageUri = " + uri, null);
                    Intent nextIntent = FeatureFlags.getLaunchIntent(this);
                    // An action is filled in only when the launch intent has none, so the started
                    // intent always carries one.
                    if (nextIntent.getAction() == null) {
                        nextIntent.setAction("com.obnevio.action.DUMMY_ACTION");
                    }
                    startActivity(nextIntent);
                    Evernote.onDeepLink(getAccount());
                    finish();
                    return;
                }
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UsageTracker.getInstance().recordLoginEvent(getAccount());
    }
}
