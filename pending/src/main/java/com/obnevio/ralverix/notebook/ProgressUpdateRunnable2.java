/*
 * Maps a DFU progress value onto the OTA progress and reopens the progress dialog if it was hidden
 * before the update ends.
 */
package com.obnevio.ralverix.notebook;

public final class ProgressUpdateRunnable2 implements Runnable {
  public final RalveRixNotebookSelectorFragment.DfuListener host;

  public final int progress;

  @Override
  public final void run() {
    RalveRixNotebookSelectorFragment.DfuListener host = this.host;
    int progress = this.progress;
    // The DFU progress fills the second half of the OTA progress.
    int percent = progress / 2 + 50;
    RalveRixNotebookSelectorFragment.updateOtaProgress(host.this$0, percent);
    // With integer division, progress 37 gives 18 + 50 = 68. Progress 99 gives 99 and reopens a
    // hidden dialog, while 100 gives 100 and does not.
    if (host.this$0.otaProgressDialog != null && !host.this$0.otaProgressDialog.isShowing() && percent <= 99) {
      host.this$0.showOtaProgressDialog();
    }
  }

  public ProgressUpdateRunnable2(RalveRixNotebookSelectorFragment.DfuListener host, int progress) {
    this.host = host;
    this.progress = progress;
  }
}
