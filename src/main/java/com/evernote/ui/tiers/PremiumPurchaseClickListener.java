/*
 * Purchase-button handler on the Premium summary item: logs the click and asks the
 * MultiTierDisplayFragment to start a Premium purchase through onPurchaseClicked, passing true as
 * the flag.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.image.ServiceLevel;

class PremiumPurchaseClickListener implements View.OnClickListener
{
final MultiTierDisplayFragment fragment;
            PremiumPurchaseClickListener(MultiTierDisplayFragment param1) {
                fragment = param1;
            }

            public void onClick(View view) {
                MultiTierDisplayFragment.LOG.debug("mPremiumTierSummaryListItem - purchase button clicked", null);
                fragment.onPurchaseClicked(ServiceLevel.PREMIUM, true);
            }
}
