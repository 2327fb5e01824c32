package com.evernote.ui.note;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evernote.ui.helper.ItemSelectionHelper;
import com.obnevio.R;

class CheckableItemClickListener implements AdapterView.OnItemClickListener {
    final ItemSelectionHelper selection;

    /**
     * The fragment argument is ignored.
     */
    CheckableItemClickListener(SingleNoteFragment singleNoteFragment, ItemSelectionHelper itemSelectionHelper) {
        selection = itemSelectionHelper;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        ((CheckBox) view.findViewById(R.id.check)).toggle();
        // The checkbox and the selection helper are toggled together so they stay in step.
        selection.toggleItem(index);
    }
}
