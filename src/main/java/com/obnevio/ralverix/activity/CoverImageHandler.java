/*
 * Kotlin one-argument callback that passes a chosen FavoriteCoverImage to selectCover on the
 * captured cover activity and returns null, because Function1 needs a result.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.util.FavoriteCoverImage;

import kotlin.jvm.functions.Function1;

public final class CoverImageHandler implements Function1 {

    public CoverImageHandler(RalveRixNotebookCoverActivity ralveRixNotebookCoverActivity) {
        this.activity = ralveRixNotebookCoverActivity;
    }

    public final RalveRixNotebookCoverActivity activity;

    @Override
    public final Object invoke(Object obj) {
        RalveRixNotebookCoverActivity.selectCover(this.activity, (FavoriteCoverImage) obj);
        return null;
    }
}
