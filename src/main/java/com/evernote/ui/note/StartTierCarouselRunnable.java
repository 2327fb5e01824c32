/*
 * Opens the tier carousel at the PRO level for the current account.
 */
package com.evernote.ui.note;

import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.analytics.AnalyticsTracker;
import app.image.ServiceLevel;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.AccountUtils;

import paywall.PayWallDiscountHelper;

class StartTierCarouselRunnable implements Runnable {
    final CeNoteFragment fragment;

    StartTierCarouselRunnable(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void run() {
        Account2 account = AccountUtils.accountManager().getCurrentAccount();
        ServiceLevel sl = ServiceLevel.PRO;
        // Without an activity nothing is launched.
        if (this.fragment.mActivity != null) {
            String code = PayWallDiscountHelper.getPromotionCode("paywall_discount_templates");
            // An empty or missing promotion code falls back to the fixed code.
            if (TextUtils.isEmpty(code)) {
                code = "save_as_custom_template";
            }
            this.fragment.mActivity.startActivity(NewTierCarouselActivity.newIntent(account, this.fragment.mActivity, true, sl, code));
        }
        // The upsell click is tracked even when no activity was available.
        AnalyticsTracker.trackEventWithInfo("templates", "click_accept_upsell", "create_custom_template", null);
    }
}
