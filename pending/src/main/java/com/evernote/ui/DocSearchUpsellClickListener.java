/*
 * Handles a tap on the upsell held in the fragment's upsellContainer. It starts the offer payment
 * flow from the host activity, empties and hides the container, then logs the acceptance through
 * the fragment's static logSawFile.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.paywall.dialog.AiPayWallHelper;

class DocSearchUpsellClickListener implements View.OnClickListener {
    final NewNoteFragment fragment;

    DocSearchUpsellClickListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        AiPayWallHelper.instance.startOfferPayment(fragment.getHostActivity(), "ctxt_docSearch_sawFile");
        fragment.upsellContainer.removeAllViews();
        fragment.upsellContainer.setVisibility(View.GONE);
        NewNoteFragment.logSawFile(fragment, "accepted_upsell_walnuts");
    }
}
