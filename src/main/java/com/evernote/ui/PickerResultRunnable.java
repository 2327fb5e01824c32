/*
 * Builds the picker result for the note at the given list position and returns it to the calling
 * activity. The intent carries the note guid, a linked notebook guid for linked-notebook lists,
 * and, if the note has resources, the first one's data URI as an image with read access. The
 * intent is built on the thread that runs this task, while setting the result and finishing are
 * posted to the UI handler.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class PickerResultRunnable implements Runnable {
    final NoteListPickerFragment fragment;
    final int index;

    PickerResultRunnable(NoteListPickerFragment noteListPickerFragment, int i) {
        this.fragment = noteListPickerFragment;
        this.index = i;
    }

    @Override // java.lang.Runnable
    public void run() {
        Intent intent = new Intent();
        // Only a linked-notebook list's helper reads a linked notebook guid (getGuid); other lists give none.
        com.evernote.ui.helper.NoteListCursor helper = this.fragment.getNoteListHelper();
        intent.putExtra("LINKED_NOTEBOOK_GUID", helper instanceof com.evernote.ui.helper.LinkedNotebookCursorHelper ? helper.getGuid(this.index) : null);
        // Column 0 is the note's guid.
        String noteGuid = helper.getString(this.index, 0);
        intent.putExtra("note_guid", noteGuid);
        ArrayList<Uri> resourceUris = this.fragment.getNoteListHelper().getEnmlResourceUris(this.index, null, null);
        Uri uri = null;
        // If there are no resources, the intent gets no data or type, and the log shows a null
        // URI.
        if (resourceUris != null && resourceUris.size() > 0) {
            uri = Uri.withAppendedPath(resourceUris.get(0), "data");
            intent.setDataAndType(uri, "image/*");
            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving activity
            // read that URI.
            intent.addFlags(1);
        }
        NoteListPickerFragment.LOG.debug("picker giving guid: " + noteGuid + ", resource uri: " + uri, null);
        this.fragment.uiHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The fragment may detach before the posted task runs. In that case no result is
                // set and the activity is not finished.
                if (!PickerResultRunnable.this.fragment.isAttachedToActivity()) {
                    return;
                }
                // -1 is Activity.RESULT_OK.
                PickerResultRunnable.this.fragment.mActivity.setResult(-1, intent);
                PickerResultRunnable.this.fragment.mActivity.finish();
            }
        });
    }
}
