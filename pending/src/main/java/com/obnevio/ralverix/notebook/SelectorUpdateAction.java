/*
 * No-argument callback that runs showCovers$lambda$18 with the captured selector fragment, then
 * returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.NullaryFunction;

public final class SelectorUpdateAction implements NullaryFunction {
  public final RalveRixNotebookSelectorFragment fragment;

  public SelectorUpdateAction(RalveRixNotebookSelectorFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    RalveRixNotebookSelectorFragment.showCovers$lambda$18(this.fragment);
    return null;
  }
}
