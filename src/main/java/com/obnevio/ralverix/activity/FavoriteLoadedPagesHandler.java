/*
 * One-argument callback bound to a pick activity and a favorite. It sends the page list it
 * receives to collectFavorites; an argument that is not an ArrayList throws ClassCastException.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.bean.FavoriteInfo;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class FavoriteLoadedPagesHandler implements Function1 {

    public final FavoriteInfo favorite;
    public final RalveRixNotebookPickActivity activity;

    public FavoriteLoadedPagesHandler(RalveRixNotebookPickActivity ralveRixNotebookPickActivity, FavoriteInfo favoriteInfo) {
        this.activity = ralveRixNotebookPickActivity;
        this.favorite = favoriteInfo;
    }

    @Override
    public final Object invoke(Object obj) {
        RalveRixNotebookPickActivity.collectFavorites(this.activity, this.favorite, (ArrayList) obj);
        return null;
    }
}
