package com.evernote.ui;

import android.support.design.widget.HackedSnackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Keeps the skittles controller informed of snackbar visibility. The controller is told before the
 * base callback runs.
 */
final class NoteListSnackbarCallback extends BaseTransientBottomBar.BaseCallback {

    final NoteListFragment fragment;

    NoteListSnackbarCallback(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onDismissed(Object obj, int i) {
        // Any other snackbar type fails this cast with ClassCastException.
        HackedSnackbar hackedSnackbar = (HackedSnackbar) obj;
        this.fragment.skittlesController.onSnackbarHidden();
        super.onDismissed(hackedSnackbar, i);
    }

    @Override
    public void onShown(Object obj) {
        HackedSnackbar hackedSnackbar = (HackedSnackbar) obj;
        this.fragment.skittlesController.onSnackbarShown();
        super.onShown(hackedSnackbar);
    }
}
