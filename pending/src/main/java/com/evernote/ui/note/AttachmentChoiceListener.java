/*
 * Dialog button handler that starts an export sync for the attachments checked in its adapter. It
 * passes the fragment's account, note GUID and linked flag along with the checked GUIDs and ids.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.ui.helper.AttachmentExportAdapter;

class AttachmentChoiceListener implements DialogInterface.OnClickListener {

    final SingleNoteFragment fragment;
    final AttachmentExportAdapter selection;

    AttachmentChoiceListener(SingleNoteFragment singlenotefragment, AttachmentExportAdapter attachmentexportadapter) {
        fragment = singlenotefragment;
        selection = attachmentexportadapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] aguid = selection.getCheckedGuids();
        // With no GUID checked the click does nothing, so an export only starts for a non-empty
        // selection.
        if (aguid.length > 0) {
            int ai[] = selection.getCheckedIds();
            fragment.startExportSyncWithIds(fragment.getAccount(), aguid, fragment.getNoteGuid(), fragment.isLinkedFlag(), ai);
        }
    }
}
