/*
 * One-argument callback that casts its value to ArrayList and passes it, with the captured
 * selector fragment, to showCovers$lambda$17; returns null.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;

import java.util.ArrayList;

public final class SelectorListAction implements UnaryFunction {
  public final RalveRixNotebookSelectorFragment fragment;

  public SelectorListAction(RalveRixNotebookSelectorFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object value) {
    RalveRixNotebookSelectorFragment.showCovers$lambda$17(this.fragment, (ArrayList) value);
    return null;
  }
}
