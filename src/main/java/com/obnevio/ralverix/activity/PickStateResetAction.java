/*
 * No-argument callback that reports a failed collect to its pick activity through onCollectFailed;
 * FavoriteSyncConsumer gives it to the metadata upload as the third callback.
 */
package com.obnevio.ralverix.activity;

import kotlin.jvm.functions.Function0;

public final class PickStateResetAction implements Function0 {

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
