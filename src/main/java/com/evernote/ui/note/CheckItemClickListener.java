/*
 * Item click handler for a list of checkable rows: each click flips the row's check box and the
 * adapter's selection for the same position, so the two stay in step.
 */
package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.AttachmentExportAdapter;
import com.obnevio.R;

class CheckItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Tracks which items are selected
     */
    final AttachmentExportAdapter selectionHelper;

    /**
     * The fragment argument is not stored; only the adapter is kept.
     */
    CheckItemClickListener(final SingleNoteFragment fragment, final AttachmentExportAdapter selectionHelper) {
        this.selectionHelper = selectionHelper;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Each row view must contain a CheckBox with id check; otherwise findViewById returns null
        // and toggle throws.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
        checkBox.toggle();
        this.selectionHelper.toggleSelection(position);
    }
}
