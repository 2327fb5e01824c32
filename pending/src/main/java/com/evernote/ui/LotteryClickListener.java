/*
 * Click handler for a promotion banner in the note list. It opens the banner's target string,
 * either as an in-app deep link or in WebActivity, then records an analytics click event.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.analytics.AnalyticsTracker;
import deeplink.DeepLinkHelper;

class LotteryClickListener implements View.OnClickListener {

    final NoteListFragment$LotteryBinder binder;

    LotteryClickListener(NoteListFragment$LotteryBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        // When the target is null or empty, nothing opens and no event is tracked.
        if (!TextUtils.isEmpty(binder.val$e)) {
            // Strings that DeepLinkHelper supports are routed in-app for the current account. Any
            // other string is parsed as a URI and loaded in WebActivity.
            Intent intent = DeepLinkHelper.isDeepLinkSupported(binder.val$e)
                    ? DeepLinkHelper.getIntentForDeepLink(binder.this$0.getAccount(), binder.this$0.getContext(), binder.val$e)
                    : WebActivity.createIntent(binder.this$0.getContext(), Uri.parse(binder.val$e), true, true);
            binder.this$0.startActivity(intent);
            AnalyticsTracker.trackEvent("2020_double_11_promotion", "click_home_lottery_1", "", null);
        }
    }
}
