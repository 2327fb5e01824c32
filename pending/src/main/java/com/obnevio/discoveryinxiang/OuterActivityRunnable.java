/*
 * Runnable that asks the activity in the given holder to poll its save status, reading
 * holder.activity when it runs.
 */
package com.obnevio.discoveryinxiang;

public final class OuterActivityRunnable implements Runnable {
  public final EverHubNoteDetailWebActivity.ActivityHolder outer;

  public OuterActivityRunnable(EverHubNoteDetailWebActivity.ActivityHolder holder) {
    outer = holder;
  }

  @Override public final void run() {
    EverHubNoteDetailWebActivity.pollSaveStatus(outer.activity);
  }
}
