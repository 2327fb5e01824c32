/*
 * Click handler that dismisses the fragment's optionPanelB when one exists, then calls
 * CeNoteFragment.updatePanelState for the fragment in either case.
 */
package com.evernote.ui.note;

import android.view.View;

class NotePanelClickListener implements View.OnClickListener {

    final CeNoteFragment fragment;
    NotePanelClickListener(CeNoteFragment cefixme) {
        fragment = cefixme;
    }

    @Override
    public void onClick(View v) {
        if(fragment.optionPanelB != null) {
            fragment.optionPanelB.dismiss();
        }
        CeNoteFragment.updatePanelState(fragment);
    }
}
