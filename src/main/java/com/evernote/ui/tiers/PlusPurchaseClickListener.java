/*
 * Purchase-button handler on the Plus summary item: logs the click and asks the
 * MultiTierDisplayFragment to start a Plus purchase through onPurchaseClicked, passing true as the
 * flag.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.image.ServiceLevel;

class PlusPurchaseClickListener implements View.OnClickListener
{
          final MultiTierDisplayFragment fragment;
            PlusPurchaseClickListener(MultiTierDisplayFragment param1) {
                fragment = param1;
            }

            public void onClick(View view) {
                MultiTierDisplayFragment.LOG.debug("mPlusTierSummaryListItem - purchase button clicked", null);
                fragment.onPurchaseClicked(ServiceLevel.PLUS, true);
            }
}
