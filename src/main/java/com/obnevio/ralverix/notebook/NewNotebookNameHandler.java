package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;

/**
 * Casts the received value to String for the fragment's onFavoriteCreated; returns null.
 */
public final class NewNotebookNameHandler implements UnaryFunction {
    public final RalveRixNewNotebookFragment fragment;

    public NewNotebookNameHandler(RalveRixNewNotebookFragment ralveRixNewNotebookFragment) {
        this.fragment = ralveRixNewNotebookFragment;
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        RalveRixNewNotebookFragment.onFavoriteCreated(this.fragment, (String) obj);
        return null;
    }
}
