/*
 * On click, it empties the new-note fragment's upsell container and hides it. It then logs
 * "dismissed_upsell" through logSawFile on that fragment.
 */
package com.evernote.ui;

import android.view.View;

class UpsellDismissClickListener implements View.OnClickListener {

    final NewNoteFragment fragment;

    UpsellDismissClickListener(NewNoteFragment newnotefragment) {
        fragment = newnotefragment;
    }

    @Override
    public void onClick(View view) {
        fragment.upsellView.removeAllViews();
        fragment.upsellView.setVisibility(View.GONE);
        NewNoteFragment.logSawFile(fragment, "dismissed_upsell");
    }
}
