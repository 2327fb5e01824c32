package com.obnevio.ralverix.activity;

import app.functional.NullaryFunction;

/**
 * Callback that forwards to onCollectCancelled on the held activity. It always returns null.
 */
public final class PickStateRefreshAction implements NullaryFunction {

    public final RalveRixNotebookPickActivity activity;

    public PickStateRefreshAction(RalveRixNotebookPickActivity ralveRixNotebookPickActivity) {
        this.activity = ralveRixNotebookPickActivity;
    }

    @Override
    public final Object invoke() {
        RalveRixNotebookPickActivity.onCollectCancelled(this.activity);
        return null;
    }
}
