package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.helper.ItemSelectionHelper;

class MultiChoiceClickListener implements DialogInterface.OnClickListener {
    final SingleNoteFragment fragment;
    final ItemSelectionHelper selection;

    MultiChoiceClickListener(SingleNoteFragment singleNoteFragment, ItemSelectionHelper itemSelectionHelper) {
        fragment = singleNoteFragment;
        selection = itemSelectionHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Nothing is exported when no items are selected. Paths and ids are passed as selected, in
        // parallel.
        String[] paths = selection.getSelectedPaths();
        if (paths.length > 0) {
            int[] siblingIDs = selection.getSelectedIds();
            fragment.exportAttachments(fragment.getAccount(), paths, fragment.getNoteGuid(), fragment.isLinked, siblingIDs);
        }
    }
}
