/*
 * Runnable that calls pollSaveStatus on the given SavePollingCallback's activity; that callback
 * posts it 1000 ms later while the save is still pending.
 */
package com.obnevio.discoveryinxiang;

public final class NestedRunnable implements Runnable {
  public final SavePollingCallback holder;

  public NestedRunnable(SavePollingCallback holder) {
    this.holder = holder;
  }

  @Override public final void run() {
    holder.activity.pollSaveStatus();
  }
}
