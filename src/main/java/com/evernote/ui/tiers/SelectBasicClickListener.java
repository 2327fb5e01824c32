/*
 * Select Basic handler for TierExplanationFragment. It records the choice through the fragment's
 * tracking and event-logging methods, then opens the Basic success confirmation screen for a
 * result.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.image.ServiceLevel;

class SelectBasicClickListener implements View.OnClickListener {
    final TierExplanationFragment fragment;
        SelectBasicClickListener(TierExplanationFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            TierExplanationFragment.LOG.debug("configureCallToActionButtons - Select Basic button clicked", null);
            fragment.trackSelection("selected_basic_expanded");
            fragment.logTierSelectionEvent("select_basic", "selected_basic");
            // Request code 34215 comes back with the result so the fragment can tell this launch
            // apart; no internal SKU is passed.
            fragment.startActivityForResult(TierSuccessConfirmationActivity.createIntent(fragment.mActivity, fragment.getAccount(), ServiceLevel.BASIC, null, fragment.commerceOfferCode), 34215);
        }
}
