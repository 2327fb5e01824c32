/*
 * Predicate over a page map. It asks FavoriteFileStore for the map's page guid and returns a
 * Boolean telling whether that guid equals the key given at construction.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.util.FavoriteFileStore;

import java.util.HashMap;

import app.functional.UnaryFunction;

public final class FavoritePageKeyMatcher implements UnaryFunction {
    public final String pageKey;

    public FavoritePageKeyMatcher(String pageKey) {
        this.pageKey = pageKey;
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        String key = this.pageKey;
        // The argument must be a HashMap; anything else throws ClassCastException.
        HashMap it = (HashMap) obj;
        int defaultValue = EverFavoritePageListFragment.DEFAULT_VALUE;
        FavoriteFileStore favoriteFileStore = FavoriteFileStore.INSTANCE;
        return favoriteFileStore.getPageGuid(it).equals(key);
    }
}
