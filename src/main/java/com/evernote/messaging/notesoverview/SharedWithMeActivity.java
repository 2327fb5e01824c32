package com.evernote.messaging.notesoverview;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The notes and notebooks others shared with the user, as a screen of its own (on tablets
 * RightDrawerMessageNotesOverviewActivity shows the same fragment in a drawer).
 */
public class SharedWithMeActivity extends EvernoteFragmentActivity {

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
        return "SharedWithMeActivity";
    }
}
