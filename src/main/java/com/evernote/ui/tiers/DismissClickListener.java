/*
 * Dismiss-button handler for MultiTierDisplayFragment that logs the click at debug level and asks
 * the fragment to finish its activity.
 */
package com.evernote.ui.tiers;

import android.view.View;

class DismissClickListener implements View.OnClickListener
{
        final MultiTierDisplayFragment fragment;
            DismissClickListener(MultiTierDisplayFragment param1) {
                fragment = param1;
            }

            public void onClick(View view) {
                MultiTierDisplayFragment.LOG.debug("setOnClickListeners/mDismissButtonTextView - dismiss button clicked", null);
                fragment.finishActivity();
            }
}
