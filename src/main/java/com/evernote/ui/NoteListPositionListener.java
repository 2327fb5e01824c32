/*
 * Stores the change code from a view-options dialog into the fragment's viewOptions field, without
 * refreshing anything itself.
 */
package com.evernote.ui;

import com.evernote.ui.helper.ViewOptionsDialogs;

class NoteListPositionListener implements ViewOptionsDialogs.OptionChangeListener
{
    final NoteListFragment fragment;

    NoteListPositionListener(NoteListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onOptionChanged(int changeCode)
    {
        fragment.viewOptions = changeCode;
    }
}
