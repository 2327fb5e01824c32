/*
 * Right-drawer popup activity for the shared-with-me notes overview: it supplies the drawer
 * layout, creates a SharedWithMeFragment as content, opts into the PIN lock and reports a fixed
 * analytics name.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.RightDrawerPopupActivity;
import com.obnevio.R;

public class RightDrawerMessageNotesOverviewActivity extends RightDrawerPopupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_messages_note_overview;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new SharedWithMeFragment();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public String getGAName() {
        return "RightDrawerMessageNotesOverviewActivity";
    }
}
