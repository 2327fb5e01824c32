/*
 * No-argument callback that reports a cancelled collect to its pick activity through
 * onCollectCancelled and returns null, as Function0 needs a result.
 */
package com.obnevio.ralverix.activity;

import kotlin.jvm.functions.Function0;

public final class PickStateRefreshAction implements Function0 {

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
