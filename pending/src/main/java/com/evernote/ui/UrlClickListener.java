/*
 * Opens the promotion banner's URL on click, reading the URL and fragment from the owning callback
 * at click time. URLs the deep-link helper supports become an app intent for the account; any
 * other URL opens through WebActivity's share-cookie intent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import deeplink.DeepLinkHelper;

class UrlClickListener implements View.OnClickListener {
    final NewNoteFragment.PromotionBannerCallback owner;

    UrlClickListener(NewNoteFragment.PromotionBannerCallback callback) {
        owner = callback;
    }

    public void onClick(View v) {
        // A null or empty URL makes the click do nothing, including no tracking event.
        if (!TextUtils.isEmpty(this.owner.url)) {
            Intent i;
            if (DeepLinkHelper.isDeepLinkSupported(this.owner.url)) {
                i = DeepLinkHelper.getIntentForDeepLink(this.owner.fragment.getAccount(), this.owner.fragment.getContext(), this.owner.url);
            } else {
                i = WebActivity.createShareCookieIntent(this.owner.fragment.getContext(), Uri.parse(this.owner.url), true, true, WebActivity.canShare(this.owner.url));
            }
            this.owner.fragment.startActivity(i);
            Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_2", "", null);
        }
    }
}
