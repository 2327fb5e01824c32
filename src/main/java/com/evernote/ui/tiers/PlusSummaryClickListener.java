/*
 * Handler for taps on the Plus summary item itself: logs the tap and tells the
 * MultiTierDisplayFragment through onTierClicked that the Plus tier was chosen.
 */
package com.evernote.ui.tiers;

import android.view.View;

import app.image.ServiceLevel;

class PlusSummaryClickListener implements View.OnClickListener
{
final MultiTierDisplayFragment fragment;
            PlusSummaryClickListener(MultiTierDisplayFragment param1) {
                fragment = param1;
            }

            public void onClick(View view) {
                MultiTierDisplayFragment.LOG.debug("mPlusTierSummaryListItem - onClick called", null);
                fragment.onTierClicked(ServiceLevel.PLUS);
            }
}
