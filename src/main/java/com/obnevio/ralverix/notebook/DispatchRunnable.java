/*
 * Runnable that dispatches on classId. With 0 it updates the pen status icon of a notebook content
 * fragment using a MenuItem. With any other value it sends the current time from a device detail
 * fragment using a SimpleDateFormat.
 */
package com.obnevio.ralverix.notebook;

import android.view.MenuItem;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment;

import java.text.SimpleDateFormat;

public final class DispatchRunnable implements Runnable {
  public final int classId;
  public final Object target;
  public final Object argument;

  public DispatchRunnable(EvernoteFragment fragment, Object argument, int classId) {
    this.classId = classId;
    this.target = fragment;
    this.argument = argument;
  }

  @Override
  public final void run() {
    // target and argument must match the chosen case, or the casts throw ClassCastException.
    switch (this.classId) {
            case 0:
        RalveRixNotebookContentFragment.updatePenStatusIcon((RalveRixNotebookContentFragment) this.target, (MenuItem) this.argument);
        return;
            default:
        CalraZoDeviceDetailFragment.sendCurrentTime((CalraZoDeviceDetailFragment) this.target, (SimpleDateFormat) this.argument);
        return;
    }
  }
}
