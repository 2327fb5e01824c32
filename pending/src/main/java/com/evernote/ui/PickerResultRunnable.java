package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Builds the picker result for the note at index, then delivers it on the UI handler.
 */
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
        intent.putExtra("LINKED_NOTEBOOK_GUID", this.fragment.getNoteListHelper().getLinkedNotebookGuid(this.index));
        String noteGuid = this.fragment.getNoteListHelper().getNoteGuid(this.index);
        intent.putExtra("note_guid", noteGuid);
        ArrayList<Uri> resourceUris = this.fragment.getNoteListHelper().getEnmlResourceUris(this.index, null, null);
        Uri uri = null;
        // Only the first resource is used. With none, the intent has no data and the log shows a
        // null uri.
        if (resourceUris != null && resourceUris.size() > 0) {
            uri = Uri.withAppendedPath(resourceUris.get(0), "data");
            intent.setDataAndType(uri, "image/*");
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so the caller can read the returned
            // content URI.
            intent.addFlags(1);
        }
        NoteListPickerFragment.LOG.debug("picker giving guid: " + noteGuid + ", resource uri: " + uri, null);
        this.fragment.getUiHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The fragment may have detached before the post runs. Then no result is set.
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
