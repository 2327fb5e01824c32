package com.obnevio.ralverix.activity;

import app.functional.NullaryFunction;

/**
 * Callback that forwards to onCollectSuccess on the held activity. It always returns null.
 */
public final class PickStateLoadAction implements NullaryFunction {

    public final RalveRixNotebookPickActivity activity;

    public PickStateLoadAction(RalveRixNotebookPickActivity ralveRixNotebookPickActivity) {
        this.activity = ralveRixNotebookPickActivity;
    }

    @Override
    public final Object invoke() {
        RalveRixNotebookPickActivity.onCollectSuccess(this.activity);
        return null;
    }
}
