/*
 * Hosts MessageThreadFragment inside the drawer shell layout, with the drawer turned off on this
 * screen.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;

public class MessageThreadActivity extends DrawerAbstractActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell_drawer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The drawer controller is configured first and only then disabled.
        mDrawerController.configure(16, null, false);
        mDrawerController.setEnabled(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent is handed only to the main fragment through setPendingIntent; if no
        // fragment exists yet, the intent is dropped.
        EvernoteFragment f = getMainFragment();
        if (f != null) {
            f.setPendingIntent(intent);
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
    }

    @Override
    public String getGAName() {
        return "MessageThreadActivity";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
