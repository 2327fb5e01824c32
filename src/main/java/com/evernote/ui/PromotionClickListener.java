/*
 * Opens the link of a note list promotion and records a click event. A link the deep-link helper
 * supports opens as an in-app intent. Any other link opens through
 * WebActivity.createShareCookieIntent, with canShare deciding its last flag for that link.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import deeplink.DeepLinkHelper;

class PromotionClickListener implements View.OnClickListener {

    final NoteListFragment.PromotionViewHolder holder;

    PromotionClickListener(NoteListFragment.PromotionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A null or empty link makes the click do nothing, and no event is tracked.
        if (!TextUtils.isEmpty(holder.link)) {
            String lotteryLink = holder.link;
            Intent intent = DeepLinkHelper.isDeepLinkSupported(lotteryLink) ?
                    DeepLinkHelper.getIntentForDeepLink(holder.fragment.getAccount(), holder.fragment.getContext(), lotteryLink)
                    : WebActivity.createShareCookieIntent(holder.fragment.getContext(),
                    Uri.parse(lotteryLink),
                    true,
                    true,
                    WebActivity.canShare(lotteryLink));
            holder.fragment.startActivity(intent);
            Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_1","",null);
        }
    }
}
