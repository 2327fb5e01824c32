/*
 * Adds the item tapped in the tag dropdown to the note's tags, or shows a too-many-tags toast when
 * the limit is reached. It then clears the tag input.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

class TagEditItemClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagEditItemClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // A null adapter view or a null item ends the handler early, and the input keeps its typed
        // text.
        if (adapterView == null) {
            return;
        }
        Object itemAtPosition = adapterView.getItemAtPosition(i);
        String obj = itemAtPosition == null ? null : itemAtPosition.toString();
        if (obj == null) {
            return;
        }
        if (this.fragment.canAddMoreTags()) {
            this.fragment.addTag(obj);
            this.fragment.refreshTags();
        } else {
            ToastUtils.show(R.string.too_many_tags_on_note);
        }
        // The input is cleared whether or not the tag was added.
        this.fragment.tagInput.setText("");
    }
}
