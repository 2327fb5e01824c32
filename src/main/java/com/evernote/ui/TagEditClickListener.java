/*
 * Wraps another click listener: it first switches the tag edit dialog from its hint to its edit
 * container, then forwards the click.
 */
package com.evernote.ui;

import android.view.View;

class TagEditClickListener implements View.OnClickListener
{
    final TagEditDialogFragment fragment;
    final View.OnClickListener listener;

    TagEditClickListener(TagEditDialogFragment fragment, View.OnClickListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onClick(View view)
    {
        // 8 is View.GONE and 0 is View.VISIBLE, so the hint disappears and the editor shows.
        fragment.editHint.setVisibility(8);
        fragment.editContainer.setVisibility(0);
        // The wrapped listener runs after the swap and sees the edit container already visible.
        listener.onClick(view);
    }
}
