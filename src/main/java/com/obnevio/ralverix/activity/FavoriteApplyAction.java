/*
 * No-argument callback that keeps a pick activity, a favorite and its page list, and passes all
 * three to saveFavoritesRetry when invoked. FavoriteSyncConsumer gives it to the metadata upload
 * as the second of three callbacks.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.bean.FavoriteInfo;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class FavoriteApplyAction implements Function0 {

    public final RalveRixNotebookPickActivity activity;
    public final FavoriteInfo favorite;
    public final ArrayList pages;

    public FavoriteApplyAction(RalveRixNotebookPickActivity ralveRixNotebookPickActivity, FavoriteInfo favoriteInfo, ArrayList arrayList) {
        this.activity = ralveRixNotebookPickActivity;
        this.favorite = favoriteInfo;
        this.pages = arrayList;
    }

    @Override
    public final Object invoke() {
        RalveRixNotebookPickActivity.saveFavoritesRetry(this.activity, this.favorite, this.pages);
        return null;
    }
}
