/*
 * Standalone variant of the note-view drawer screen: it uses the tablet drawer layout on tablets
 * and the phone layout otherwise, and marks the screen as invoked from a third party.
 */
package com.evernote.ui.phone;

import android.os.Bundle;

import com.evernote.util.TabletUtils;
import com.obnevio.R;

import logging2.Logger2;

public class DrawerNoteViewAloneActivity extends DrawerNoteViewActivity {

    static {
        Logger2.forTag("DrawerNoteViewAloneActivity");
    }

    @Override
    protected int getLayoutId() {
        return TabletUtils.isTablet() ? R.layout.fragment_shell_drawer_tablet : R.layout.fragment_shell_drawer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so the base creation runs before this class sets the
        // flag.
        mInvokedFromThirdParty = true;
    }

    @Override
    public String getGAName() {
        return "DrawerNoteViewAloneActivity";
    }

}
