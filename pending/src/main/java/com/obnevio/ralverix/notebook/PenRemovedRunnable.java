/*
 * Runs on the UI thread after a pen unbind succeeds. It stops, clears and closes the connect
 * presenter when one exists, broadcasts PEN_REMOVED, then refreshes the pen list.
 */
package com.obnevio.ralverix.notebook;

import android.content.Intent;

import com.obnevio.ralverix.connect.RalveRixConnectPresenter;

public final class PenRemovedRunnable implements Runnable {
  public final UnbindPenCallback owner;

  @Override
  public final void run() {
    UnbindPenCallback owner = this.owner;
    RalveRixConnectPresenter presenter = owner.fragment.penConnectPresenter;
    if (presenter != null) {
      presenter.stop();
      presenter.clearPen();
      presenter.close("删除笔了");
    }
    Intent intent = new Intent("PEN_REMOVED");
    owner.fragment.mActivity.sendBroadcast(intent);
    owner.fragment.refreshPenList(true);
  }

  public PenRemovedRunnable(UnbindPenCallback owner) {
    this.owner = owner;
  }
}
