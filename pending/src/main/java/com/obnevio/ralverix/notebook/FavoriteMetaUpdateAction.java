/*
 * One-argument callback that casts its value to FavoriteMetaBean and hands it, with the captured
 * fragment, to onPageMeta$lambda$2; a null value passes through the cast unchanged.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.bean.FavoriteMetaBean;

public final class FavoriteMetaUpdateAction implements UnaryFunction {
  public final EverFavoritePageListFragment fragment;

  public FavoriteMetaUpdateAction(EverFavoritePageListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object value) {
    EverFavoritePageListFragment.onPageMeta$lambda$2(this.fragment, (FavoriteMetaBean) value);
    return null;
  }
}
