/*
 * No-argument callback that reports a successful collect to its pick activity through
 * onCollectSuccess; FavoriteSyncConsumer gives it to the metadata upload as the first callback.
 */
package com.obnevio.ralverix.activity;

import kotlin.jvm.functions.Function0;

public final class PickStateLoadAction implements Function0 {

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
