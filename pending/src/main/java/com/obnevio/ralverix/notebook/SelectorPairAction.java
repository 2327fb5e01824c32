/*
 * Takes a kotlin Pair whose first element is an Integer pen state. It pushes that state to the
 * presenter on the calling thread, then posts a PenStateRunnable carrying the pair to the UI
 * thread.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;
import kotlin.Pair;

public final class SelectorPairAction implements UnaryFunction {
  public final RalveRixNotebookSelectorFragment fragment;

  @Override
  public final Object invoke(Object value) {
    RalveRixNotebookSelectorFragment fragment = this.fragment;
    Pair pair = (Pair) value;
    fragment.penConnectPresenter.updatePenState((Integer) pair.getFirst());
    fragment.mActivity.runOnUiThread(new PenStateRunnable(fragment, pair, 0));
    return null;
  }

  public SelectorPairAction(RalveRixNotebookSelectorFragment fragment) {
    this.fragment = fragment;
  }
}
