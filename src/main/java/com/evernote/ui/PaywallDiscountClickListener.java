/*
 * On click, starts the tier carousel from the preference activity using the action's tier, title
 * and key. For the "OFFLINE" action it first swaps in the Premium tier and a promotion code when
 * one exists.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;

import app.image.ServiceLevel;
import paywall.PayWallDiscountHelper;

class PaywallDiscountClickListener implements View.OnClickListener {

    final ActionContainer.ActionItem action;

    PaywallDiscountClickListener(ActionContainer.ActionItem actionitem) {
        action = actionitem;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the action to be an EvernotePreference.ActivityActionItem; any other
        // subtype throws ClassCastException.
        EvernotePreferenceActivity evernotepreferenceactivity = ((EvernotePreference.ActivityActionItem) action).activity;
        if (evernotepreferenceactivity != null) {
            if ("OFFLINE".equals(action.key)) {
                String s = PayWallDiscountHelper.getPromotionCode("paywall_discount_offline_notebook");
                if (!TextUtils.isEmpty(s)) {
                    // This writes into the shared action object, so the Premium tier and promotion
                    // title stay in place for later clicks too.
                    action.tier = ServiceLevel.PREMIUM;
                    action.title = s;
                }
            }
            evernotepreferenceactivity.startTierCarousel(action.tier, action.title, action.key);
        }


    }
}
