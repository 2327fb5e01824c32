/*
 * Hosts a note-list fragment in the drawer shell and lazily supplies the Skittles controller that
 * fragments request through SkittlesHost. The controller is built on the first request, attached
 * to the toolbar container parent view, cached in skittlesDelegate and released in onDestroy.
 * Results for a few request codes are also passed on to OcrEngine.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evernote.AppPreferences;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.ui.skittles.SkittlesManager;
import com.evernote.ui.skittles.SkittlesHost;
import com.obnevio.R;

import logging2.Logger2;
import ocr.OcrEngine;

public class DrawerNoteListActivity extends DrawerAbstractActivity implements SkittlesHost {
    protected static final Logger2 LOG = Logger2.forTag("DrawerNoteListActivity");
    /**
     * Null until the first getSkittlesController call; later calls return the same instance
     * whatever fragment they pass.
     */
    protected SkittlesController skittlesDelegate;

    @Override
    public EvernoteFragment createFragment() {
        NoteListFragment noteListFragment = new NoteListFragment();
        // The new fragment is asked to refresh only when key_private_lock_status is true; an unset
        // preference counts as false.
        if (AppPreferences.getBoolean("key_private_lock_status", false)) {
            noteListFragment.requestRefresh();
        }
        return noteListFragment;
    }

    @Override
    public SkittlesController getSkittlesController(EvernoteFragment fragment) {
        if (skittlesDelegate == null) {
            ViewGroup fab = (ViewGroup) findViewById(R.id.toolbar_fragment_container_parent);
            SkittlesManager controller = new SkittlesManager();
            controller.attachTo(this, fab);
            skittlesDelegate = controller;
        }

        return skittlesDelegate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LOG.debug("onActivityResult" + data, null);

        // Every result goes to super first; only request codes 401, 404 and 1001 are also
        // forwarded to OcrEngine.
        if (requestCode == 401 || requestCode == 404 || requestCode == 1001) {
            OcrEngine.getInstance().onActivityResult(this,  null, requestCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set the status bar color to gray
        super.onCreate(savedInstanceState);
        setStatusBarGrayBg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard is needed because the controller exists only if some fragment requested it.
        if (skittlesDelegate != null) {
            skittlesDelegate.onDestroy();
        }
    }

    @Override
    public String getGAName() {
        return "DrawerNoteListActivity";
    }

}
