/*
 * No-argument callback that runs the static onSyncFailed$lambda$14 helper with the captured
 * favorite page list fragment, then returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;

public final class FavoriteListRefreshAction implements NullaryFunction {
  public final EverFavoritePageListFragment fragment;

  public FavoriteListRefreshAction(EverFavoritePageListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    EverFavoritePageListFragment.onSyncFailed$lambda$14(this.fragment);
    return null;
  }
}
