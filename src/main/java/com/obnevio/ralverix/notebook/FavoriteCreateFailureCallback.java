/*
 * No-argument callback, shared as one instance, that logs that creating a new favorite failed and
 * returns null. It changes no state and shows nothing to the user.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;
import logging2.Logger2;

public final class FavoriteCreateFailureCallback implements NullaryFunction {
    public static final FavoriteCreateFailureCallback INSTANCE = new FavoriteCreateFailureCallback();

    private FavoriteCreateFailureCallback() {
    }

    @Override // app.functional.NullaryFunction
    public final Object invoke() {
        int defaultCode = RalveRixNotebookFragment.defaultCode;
        Logger2.logInfo("RALVERIX FAVORITE createNewFavorite failed");
        return null;
    }
}
