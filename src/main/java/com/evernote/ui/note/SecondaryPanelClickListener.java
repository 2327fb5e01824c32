/*
 * Click handler that dismisses the fragment's content tooltip when getContentTooltip returns one,
 * then calls CeNoteFragment.updatePanelState for the fragment in either case.
 */
package com.evernote.ui.note;

import android.view.View;

class SecondaryPanelClickListener implements View.OnClickListener {

    CeNoteFragment fragment;

    SecondaryPanelClickListener(CeNoteFragment cefixme) {
        fragment = cefixme;
    }

    @Override
    public void onClick(View v) {
        if(fragment.getContentTooltip() != null) {
            fragment.getContentTooltip().dismiss();
        }
        CeNoteFragment.updatePanelState(fragment);
    }
}
