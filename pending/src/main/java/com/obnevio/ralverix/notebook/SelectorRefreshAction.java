/*
 * No-argument callback that runs onFavoritePageListFetched$lambda$5 with the captured selector
 * fragment, then returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;

public final class SelectorRefreshAction implements NullaryFunction {
  public final RalveRixNotebookSelectorFragment fragment;

  public SelectorRefreshAction(RalveRixNotebookSelectorFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    RalveRixNotebookSelectorFragment.onFavoritePageListFetched$lambda$5(this.fragment);
    return null;
  }
}
