/*
 * Toggles the tapped tag: it is removed if already selected, added if the fragment allows more
 * tags, and otherwise a too-many-tags toast is shown. The tag views are refreshed in all three
 * cases.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

class TagSuggestionItemClickListener implements AdapterView.OnItemClickListener {
    final TagEditDialogFragment fragment;

    TagSuggestionItemClickListener(TagEditDialogFragment tagEditDialogFragment) {
        this.fragment = tagEditDialogFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The tag text comes from the row's TagViewHolder label, so the row must be built by
        // TagListAdapter or the cast fails.
        String charSequence = ((TagListAdapter.TagViewHolder) view.getTag()).label.getText().toString();
        TagEditDialogFragment.TagSelectionChecker checker = this.fragment.selectionChecker;
        if (checker.fragment.isTagSelected(charSequence)) {
            this.fragment.removeTag(charSequence);
        } else if (this.fragment.canAddMoreTags()) {
            this.fragment.addTag(charSequence);
        } else {
            ToastUtils.show(R.string.too_many_tags_on_note);
        }
        this.fragment.refreshTags();
    }
}
