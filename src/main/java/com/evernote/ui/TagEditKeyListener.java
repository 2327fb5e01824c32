/*
 * Handles key presses in a tag edit dialog's text box. Enter adds the typed text as a tag when it
 * is non-empty and valid, then clears the box. Delete in an empty box removes the last tag. Both
 * redraw the tag views.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class TagEditKeyListener implements View.OnKeyListener {
    final TagEditDialogFragment fragment;

    TagEditKeyListener(TagEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        TextView tagName = (TextView)view;
        // Only key-down events (action 0) are handled; key-up events return false.
        if (event.getAction() == 0) {
            boolean returnValue = false;
            String tag;
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    tag = tagName.getText().toString();
                    if (!TextUtils.isEmpty(tag) && fragment.isValidNewTag(tag)) {
                        fragment.addTag(tag);
                        tagName.setText("");
                        fragment.refreshTagViews();
                    }
                    // Enter is consumed even when the tag is rejected, and the box then keeps its
                    // text.
                    returnValue = true;
                    break;
                // A Delete with text present, or with no tags, falls through to default and
                // returns false, so the view deletes a character normally.
                case KeyEvent.KEYCODE_DEL:
                    if (TextUtils.isEmpty(tagName.getText()) && !fragment.tags.isEmpty()) {
                        fragment.tags.remove(fragment.tags.size() - 1);
                        fragment.refreshTagViews();
                        returnValue = true;
                        break;
                    }
                default:
                    // nothing
            }
            return returnValue;
        }
        return false;
    }
}
