package com.evernote.ui;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Keeps the skittles controller informed of snackbar visibility. The controller is told before the
 * base callback runs.
 */
final class NoteListSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    final NoteListFragment fragment;

    NoteListSnackbarCallback(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onDismissed(Snackbar obj, int i) {
        // Any other snackbar type fails this cast with ClassCastException.
        Snackbar hackedSnackbar = (Snackbar) obj;
        this.fragment.skittlesController.onSnackbarHidden();
        super.onDismissed(hackedSnackbar, i);
    }

    @Override
    public void onShown(Snackbar obj) {
        Snackbar hackedSnackbar = (Snackbar) obj;
        this.fragment.skittlesController.onSnackbarShown();
        super.onShown(hackedSnackbar);
    }
}
