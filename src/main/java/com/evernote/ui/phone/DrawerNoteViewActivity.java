/*
 * Drawer screen that shows a single note through a CeNoteFragment and tags the dialogs it triggers
 * with the IN_NOTE trigger point.
 */
package com.evernote.ui.phone;

import android.os.Bundle;

import com.evernote.messages.MessageTrigger;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.note.CeNoteFragment;

import logging2.Logger2;

public class DrawerNoteViewActivity extends DrawerAbstractActivity {

    static {
        Logger2.forTag("DrawerNoteViewActivity");
    }

    @Override
    public EvernoteFragment createFragment() {
        return new CeNoteFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        mShowDialogCallOrigin = MessageTrigger.TriggerPoint.IN_NOTE;
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "DrawerNoteViewActivity";
    }

}
