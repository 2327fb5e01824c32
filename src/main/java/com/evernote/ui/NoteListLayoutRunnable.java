/*
 * Stretches the note list's card container from its current top edge to the bottom of the screen,
 * then records that this adjustment has run.
 */
package com.evernote.ui;

import android.view.ViewGroup;

import com.evernote.ui.helper.DisplayUtils;

class NoteListLayoutRunnable implements Runnable
{
    final NoteListFragment fragment;

    NoteListLayoutRunnable(NoteListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        int[] location = new int[2];
        // location[1] is the container's top y in window coordinates.
        fragment.cardContainer.getLocationInWindow(location);
        ViewGroup.LayoutParams layoutParams = fragment.cardContainer.getLayoutParams();
        // Example: on an 1920-pixel-high screen with the container top at 400, the height becomes
        // 1520.
        layoutParams.height = DisplayUtils.getScreenHeight() - location[1];
        fragment.cardContainer.setLayoutParams(layoutParams);
        // The flag is set only after the new layout params are applied.
        fragment.emptyViewPosted = true;
    }
}
