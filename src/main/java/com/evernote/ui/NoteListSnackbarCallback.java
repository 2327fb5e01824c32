package com.evernote.ui;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Keeps the skittles controller clear of the snackbar: lifted (slideUp) while it shows, back at rest
 * (slideDown) once it is dismissed. The controller is told before the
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
        Snackbar hackedSnackbar = obj;
        this.fragment.skittlesController.slideDown();
        super.onDismissed(hackedSnackbar, i);
    }

    @Override
    public void onShown(Snackbar obj) {
        Snackbar hackedSnackbar = obj;
        this.fragment.skittlesController.slideUp();
        super.onShown(hackedSnackbar);
    }
}
