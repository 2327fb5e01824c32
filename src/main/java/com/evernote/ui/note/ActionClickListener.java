/*
 * Click handler that first dismisses the fragment's title tooltip if one exists, then passes the
 * click to the fragment's static title guide action.
 */
package com.evernote.ui.note;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final CeNoteFragment fragment;

    ActionClickListener(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getTitleTooltip() != null) {
            fragment.getTitleTooltip().dismiss();
        }
        CeNoteFragment.handleTitleGuideAction(fragment);
    }
}
