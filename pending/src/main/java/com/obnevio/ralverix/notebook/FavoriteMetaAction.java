/*
 * One-argument callback that casts its value to FavoriteMetaBean and hands it, with the captured
 * fragment, to onPageUpdated$lambda$3; a value of another type throws ClassCastException.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.bean.FavoriteMetaBean;

public final class FavoriteMetaAction implements UnaryFunction {
  public final EverFavoritePageListFragment fragment;

  public FavoriteMetaAction(EverFavoritePageListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object value) {
    EverFavoritePageListFragment.onPageUpdated$lambda$3(this.fragment, (FavoriteMetaBean) value);
    return null;
  }
}
