/*
 * No-argument callback that runs the static onSyncStarted$lambda$12 helper with the captured
 * favorite page list fragment, then returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;

public final class FavoriteListSyncAction implements NullaryFunction {
  public final EverFavoritePageListFragment fragment;

  public FavoriteListSyncAction(EverFavoritePageListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    EverFavoritePageListFragment.onSyncStarted$lambda$12(this.fragment);
    return null;
  }
}
