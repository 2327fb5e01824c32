/*
 * On click, exports the attachments checked in the adapter by passing them to the fragment.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.helper.AttachmentExportAdapter;

class MultiChoiceClickListener implements DialogInterface.OnClickListener {
    final SingleNoteFragment fragment;
    final AttachmentExportAdapter selection;

    MultiChoiceClickListener(SingleNoteFragment singleNoteFragment, AttachmentExportAdapter itemSelectionHelper) {
        fragment = singleNoteFragment;
        selection = itemSelectionHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String[] paths = selection.getCheckedGuids();
        // With nothing checked the click does nothing.
        if (paths.length > 0) {
            int[] siblingIDs = selection.getCheckedIds();
            // The checked GUIDs and IDs are passed alongside the account, the note GUID and the
            // linked flag.
            fragment.startExportSyncWithIds(fragment.getAccount(), paths, fragment.getNoteGuid(), fragment.isLinkedFlag, siblingIDs);
        }
    }
}
