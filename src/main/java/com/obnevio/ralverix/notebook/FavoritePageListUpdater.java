/*
 * Two-argument callback that casts both values to Integer and forwards them, in order, to the
 * fragment's refreshItemNumber. It returns null and holds only the fragment it was built with.
 */
package com.obnevio.ralverix.notebook;

import app.functional.BinaryFunction;

public final class FavoritePageListUpdater implements BinaryFunction {
    public final EverFavoritePageListFragment fragment;

    public FavoritePageListUpdater(EverFavoritePageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // app.functional.BinaryFunction
    public final Object invoke(Object first, Object second) {
        EverFavoritePageListFragment everFavoritePageListFragment = this.fragment;
        Integer firstValue = (Integer) first;
        Integer secondValue = (Integer) second;
        everFavoritePageListFragment.refreshItemNumber(firstValue, secondValue);
        return null;
    }
}
