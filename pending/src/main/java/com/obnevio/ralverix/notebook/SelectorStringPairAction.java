package com.obnevio.ralverix.notebook;

import app.functional.BinaryFunction;
import kotlin.Unit;

/**
 * Forwards both values cast to String and returns Unit.INSTANCE instead of null.
 */
public final class SelectorStringPairAction implements BinaryFunction {
  public final RalveRixNotebookSelectorFragment fragment;

  public SelectorStringPairAction(RalveRixNotebookSelectorFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object first, Object second) {
    RalveRixNotebookSelectorFragment.showOnlyConnected$lambda$26(this.fragment, (String) first, (String) second);
    return Unit.INSTANCE;
  }
}
