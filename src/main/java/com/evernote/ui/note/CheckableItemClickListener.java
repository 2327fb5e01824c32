/*
 * Toggles a row's checkbox on click and keeps the adapter's selection in step at the same index.
 */
package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.AttachmentExportAdapter;
import com.obnevio.R;

class CheckableItemClickListener implements AdapterView.OnItemClickListener {
    final AttachmentExportAdapter selection;

    /**
     * The fragment argument is not stored.
     */
    CheckableItemClickListener(SingleNoteFragment singleNoteFragment, AttachmentExportAdapter itemSelectionHelper) {
        selection = itemSelectionHelper;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        ((CheckBox) view.findViewById(R.id.check)).toggle();
        selection.toggleSelection(index);
    }
}
