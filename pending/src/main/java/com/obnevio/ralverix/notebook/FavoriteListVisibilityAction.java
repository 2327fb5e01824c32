/*
 * Captures a favorite page list fragment and a boxed Boolean that may be null, then passes both
 * unchanged to onPageMoveStateChanged$lambda$11 when invoked; returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;

public final class FavoriteListVisibilityAction implements NullaryFunction {
  public final EverFavoritePageListFragment fragment;

  public final Boolean flag;

  public FavoriteListVisibilityAction(EverFavoritePageListFragment fragment, Boolean flag) {
    this.fragment = fragment;
    this.flag = flag;
  }

  @Override
  public final Object invoke() {
    EverFavoritePageListFragment.onPageMoveStateChanged$lambda$11(this.fragment, this.flag);
    return null;
  }
}
