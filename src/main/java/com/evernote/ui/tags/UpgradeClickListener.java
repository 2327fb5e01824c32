/*
 * Handles the paywall's upgrade button. It tracks the click for the activity's paywall type, opens
 * the tier carousel for the PRO level tagged with the source feature, and then closes the paywall
 * with RESULT_OK.
 */
package com.evernote.ui.tags;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.image.ServiceLevel;
import com.clj.fastble.utils.EvernoteUtils;
import com.evernote.client.tracker.Tracker;

class UpgradeClickListener implements View.OnClickListener {

    final GeneralPaywallDialogActivity activity;

    UpgradeClickListener(GeneralPaywallDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // For types other than 0 and 1, from stays null and nothing is tracked, but the carousel
        // still opens.
        String from = null;
        if (activity.payWallType == 0) {
            from = "auto_tags";
            Tracker.trackEvent("auto_tags", "auto_tags_upsell", "click_unlock", null);
        } else if (activity.payWallType == 1) {
            from = "summary";
            Tracker.trackEvent("auto_summary", "accepted_upsell", "click_upgrade", null);
        }
        Intent intent = EvernoteUtils.buildTierCarouselIntent(activity.getAccount(), activity, ServiceLevel.PRO, from);
        activity.startActivity(intent);
        // The result is set before finish so the activity that opened the paywall receives
        // RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
