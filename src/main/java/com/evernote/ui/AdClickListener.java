/*
 * Handles a tap on a home ad. Every tap is tracked, and an empty url is then ignored. A url the
 * deep-link helper supports is stored on the activity and passed on through notifyMainActivity.
 * Any other url opens in a web activity in a new task.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.StringUtils2;

import deeplink.DeepLinkHelper;

class AdClickListener implements View.OnClickListener {
    final HomeActivity activity;
    final String url;

    AdClickListener(HomeActivity activity, String s) {
        this.activity = activity;
        url = s;
    }

    @Override
    public void onClick(View view) {
        Tracker.trackEvent("YX_Ads", "click_Ads", "", null);
        if (StringUtils2.isEmpty(url)) {
            return;
        }

        if (DeepLinkHelper.isDeepLinkSupported(url)) {
            activity.adClickedLink = url;
            activity.notifyMainActivity();
        } else {
            try {
                // pendingNotify is set before parsing, so it stays true even if building or
                // starting the intent fails; such failures are only logged.
                activity.pendingNotify = true;
                Uri mAdUri = Uri.parse(url);
                Intent i = WebActivity.createAdIntent(activity, mAdUri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            } catch (Exception e) {
                HomeActivity.LOG.error("HomeActivity setAdClickDetail uri parse error", null);
            }
        }
    }
}
