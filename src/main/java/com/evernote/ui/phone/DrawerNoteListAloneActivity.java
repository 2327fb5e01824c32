/*
 * Variant of the note-list drawer screen for launches marked as coming from a third party. It
 * picks the tablet or phone drawer layout, sets mInvokedFromThirdParty after base creation, and
 * forwards new intents to the main fragment.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.util.TabletUtils;
import com.obnevio.R;

import logging2.Logger2;

public class DrawerNoteListAloneActivity extends DrawerNoteListActivity {

    static {
        Logger2.forTag("DrawerNoteListAloneActivity");
    }

    @Override
    protected int getLayoutId() {
        return TabletUtils.isTablet() ? R.layout.fragment_shell_drawer_tablet : R.layout.fragment_shell_drawer;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mInvokedFromThirdParty = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When there is no main fragment, the new intent is not handed on.
        if (getMainFragment() != null) {
            getMainFragment().setPendingIntent(intent);
        }
    }

    @Override
    public String getGAName() {
        return "DrawerNoteListAloneActivity";
    }

}
