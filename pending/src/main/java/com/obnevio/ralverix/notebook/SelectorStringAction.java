/*
 * One-argument callback that casts its value to String and passes it, with the captured fragment,
 * to handleFavoriteSelected$lambda$8; returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;

public final class SelectorStringAction implements UnaryFunction {
  public final RalveRixNotebookSelectorFragment fragment;

  public SelectorStringAction(RalveRixNotebookSelectorFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object value) {
    RalveRixNotebookSelectorFragment.handleFavoriteSelected$lambda$8(this.fragment, (String) value);
    return null;
  }
}
