/*
 * Shared no-argument callback that logs a failed favorite creation and returns null. It touches no
 * fragment state and gives the user no feedback.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;
import logging2.Logger2;

public final class NewNotebookFailureCallback implements NullaryFunction {
    public static final NewNotebookFailureCallback INSTANCE = new NewNotebookFailureCallback();

    private NewNotebookFailureCallback() {
    }

    @Override // app.functional.NullaryFunction
    public final Object invoke() {
        int defaultValue = RalveRixNewNotebookFragment.DEFAULT_VALUE;
        Logger2.logInfo("RALVERIX FAVORITE createNewFavorite failed");
        return null;
    }
}
