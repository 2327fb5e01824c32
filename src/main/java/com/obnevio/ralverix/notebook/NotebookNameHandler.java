/*
 * One-argument callback that casts its value to String and passes it, with the fragment, to the
 * fragment's static onNewFavoriteClick, returning null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;

public final class NotebookNameHandler implements UnaryFunction {
    public final RalveRixNotebookFragment fragment;

    public NotebookNameHandler(RalveRixNotebookFragment ralveRixNotebookFragment) {
        this.fragment = ralveRixNotebookFragment;
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        RalveRixNotebookFragment.onNewFavoriteClick(this.fragment, (String) obj);
        return null;
    }
}
