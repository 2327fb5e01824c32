/*
 * Runnable that binds note info into the detail web activity, but only when the activity's
 * noteFeedsItem is set; otherwise it does nothing.
 */
package com.obnevio.discoveryinxiang;

class PendingCheckRunnable implements Runnable {
  final EverHubNoteDetailWebActivity activity;

  PendingCheckRunnable(EverHubNoteDetailWebActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    if ((activity.noteFeedsItem == null)) {
      return;
    } else {
      EverHubNoteDetailWebActivity.bindNoteInfo(activity);
    }
  }
}
