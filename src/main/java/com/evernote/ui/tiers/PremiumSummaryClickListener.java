/*
 * Handler for taps on the Premium summary item itself: logs the tap and tells the
 * MultiTierDisplayFragment through onTierClicked that the Premium tier was chosen.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.image.ServiceLevel;

class PremiumSummaryClickListener implements View.OnClickListener
{
      final MultiTierDisplayFragment fragment;
            PremiumSummaryClickListener(MultiTierDisplayFragment param1) {
                fragment = param1;
            }

            public void onClick(View view) {
                MultiTierDisplayFragment.LOG.debug("mPremiumTierSummaryListItem - onClick called", null);
                fragment.onTierClicked(ServiceLevel.PREMIUM);
            }
}
