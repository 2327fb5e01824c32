/*
 * Watches the tag entry text, and once a comma appears, puts the text before the first comma into
 * a new tag view and hands it to the fragment.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class TagEditTextWatcher implements TextWatcher {
    final TagEditDialogFragment fragment;

    TagEditTextWatcher(TagEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        int posOfComma = -1;

        int length = editable.length();
        for (int i = 0; i < length; ++i) {
            char c = editable.charAt(i);
            if (c == ',') {
                posOfComma = i;
                break;
            }
        }

        // This watcher never edits the box itself; a leading comma gives an empty tag text, and
        // anything after the comma stays unless onTagEntered changes it.
        if (posOfComma >= 0) {
            TextView tagName = fragment.tagViewFactory.createTagView();
            tagName.setText(editable.subSequence(0, posOfComma));
            fragment.onTagEntered(tagName);
        }

    }
}
