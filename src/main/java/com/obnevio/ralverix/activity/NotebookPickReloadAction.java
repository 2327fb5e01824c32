/*
 * No-argument callback that reports a collect error to its pick activity through onCollectError
 * and returns null, as Function0 needs a result.
 */
package com.obnevio.ralverix.activity;

import kotlin.jvm.functions.Function0;

public final class NotebookPickReloadAction implements Function0 {

    public NotebookPickReloadAction(RalveRixNotebookPickActivity ralveRixNotebookPickActivity) {
        this.activity = ralveRixNotebookPickActivity;
    }

    public final RalveRixNotebookPickActivity activity;

    @Override
    public final Object invoke() {
        RalveRixNotebookPickActivity.onCollectError(this.activity);
        return null;
    }
}
