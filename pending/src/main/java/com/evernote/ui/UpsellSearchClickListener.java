/*
 * Click handler for the search upsell in NewNoteFragment. It opens NewTierCarouselActivity at the
 * premium level with the search feature highlighted, then empties and hides the fragment's upsell
 * container and logs the acceptance. The account and activity are read from the fragment at click
 * time, not at construction.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

import app.image.ServiceLevel;

class UpsellSearchClickListener implements View.OnClickListener {

    final NewNoteFragment fragment;

    UpsellSearchClickListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final Intent acceptedIntent = NewTierCarouselActivity.newIntent(fragment.getAccount(),
                fragment.mActivity, true, ServiceLevel.PREMIUM, "ctxt_docSearch_sawFile");
        NewTierCarouselActivity.addHighlightedFeatureToIntent(acceptedIntent, "SEARCH");
        ((EvernoteFragmentActivity) fragment.mActivity).startActivity(acceptedIntent);
        fragment.upsellContainer.removeAllViews();
        fragment.upsellContainer.setVisibility(View.GONE);
        NewNoteFragment.logSawFile(fragment, "accepted_upsell");
    }
}
