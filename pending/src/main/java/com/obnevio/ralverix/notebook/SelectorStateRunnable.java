/*
 * Finishes a DFU update on the selector fragment. It marks otaCompleted and clears all dialogs and
 * the loading dialog before showing dialog 6459. It then flags the presenter as finished and no
 * longer running.
 */
package com.obnevio.ralverix.notebook;

public final class SelectorStateRunnable implements Runnable {
  public final RalveRixNotebookSelectorFragment.DfuListener host;

  @Override
  public final void run() {
    RalveRixNotebookSelectorFragment.DfuListener host = this.host;
    host.this$0.otaCompleted = true;
    host.this$0.betterRemoveAllDialogs();
    RalveRixNotebookSelectorFragment.dismissLoadingDialog(host.this$0);
    host.this$0.betterShowDialog(6459);
    RalveRixNotebookSelectorFragment fragment = host.this$0;
    fragment.penConnectPresenter.setOtaFinished(true);
    fragment.penConnectPresenter.setOtaRunning(false);
  }

  public SelectorStateRunnable(RalveRixNotebookSelectorFragment.DfuListener host) {
    this.host = host;
  }
}
