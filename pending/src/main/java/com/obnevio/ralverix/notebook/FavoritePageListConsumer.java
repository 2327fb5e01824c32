/*
 * Adapts a one-argument callback into a call to EverFavoritePageListFragment.afterSyncCheck with
 * the captured fragment and flag plus the supplied Boolean; the result is always null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;

public final class FavoritePageListConsumer implements UnaryFunction {
    public final EverFavoritePageListFragment fragment;
    public final Boolean flag;

    public FavoritePageListConsumer(EverFavoritePageListFragment fragment, Boolean flag) {
        this.fragment = fragment;
        this.flag = flag;
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        EverFavoritePageListFragment.afterSyncCheck(this.fragment, this.flag, (Boolean) obj);
        return null;
    }
}
