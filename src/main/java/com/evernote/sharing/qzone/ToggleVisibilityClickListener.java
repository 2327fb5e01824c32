/*
 * Click handler that expands or collapses a content view and flips the arrow at the toggle text's
 * end: a visible view becomes GONE with a down arrow, and any other state becomes VISIBLE with an
 * up arrow.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.R;

class ToggleVisibilityClickListener implements View.OnClickListener {
    final /* synthetic */ View val$contentView;
    final /* synthetic */ TextView val$toggleView;

    ToggleVisibilityClickListener(YXQzoneDialogBuilder yxqzoneDialogBuilder, View view, TextView textView) {
        this.val$contentView = view;
        this.val$toggleView = textView;
    }

    public void onClick(View view) {
        // Only VISIBLE counts as expanded, so a view left INVISIBLE is expanded by the first
        // click.
        if (this.val$contentView.getVisibility() == View.VISIBLE) {
            this.val$contentView.setVisibility(View.GONE);
            this.val$toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_down, 0);
            return;
        } else {
            this.val$contentView.setVisibility(View.VISIBLE);
            this.val$toggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_up, 0);
            return;
        }
    }
}
