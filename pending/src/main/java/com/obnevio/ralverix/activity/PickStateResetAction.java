package com.obnevio.ralverix.activity;

import app.functional.NullaryFunction;

/**
 * Callback that reports a collect failure through onCollectFailed. It always returns null.
 */
public final class PickStateResetAction implements NullaryFunction {

    public final RalveRixNotebookPickActivity activity;

    public PickStateResetAction(RalveRixNotebookPickActivity ralveRixNotebookPickActivity) {
        this.activity = ralveRixNotebookPickActivity;
    }

    @Override
    public final Object invoke() {
        RalveRixNotebookPickActivity.onCollectFailed(this.activity);
        return null;
    }
}
