/*
 * Runs one of four actions on a stored target, chosen by an integer selector fixed at
 * construction. Selector 0 dismisses a SoldeLioTranslateFragment dialog, 1 finishes a presenter's
 * offline sync, 2 saves the current audio material, and any other value dismisses a
 * CalraZoProOfflineTranslateFragment dialog.
 */
package com.obnevio.everheadset.ui.fragment;

import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.calrazo.ui.CalraZoAudioListFragment;
import com.obnevio.everscan.ui.translate.CalraZoProOfflineTranslateFragment;

public final class SwitchDispatchRunnable implements Runnable {
  public final int selector;
  public final Object target;

  public SwitchDispatchRunnable(Object target, int selector) {
    this.selector = selector;
    this.target = target;
  }

  @Override
  public final void run() {
    // The target is cast to the type its selector expects, so a mismatched pair throws
    // ClassCastException only when run() executes, not at construction.
    switch(this.selector) {
      case 0:
        SoldeLioTranslateFragment.dismissDialog((SoldeLioTranslateFragment)this.target);
        return;
      case 1:
        RalveRixConnectPresenter.finishOfflineSync((RalveRixConnectPresenter)this.target);
        return;
      case 2:
        CalraZoAudioListFragment.saveCurrentMaterial((com.obnevio.calrazo.ui.CalraZoAudioListFragment)this.target);
        return;
      default:
        CalraZoProOfflineTranslateFragment.dismissDialog((com.obnevio.everscan.ui.translate.CalraZoProOfflineTranslateFragment)this.target);
        return;
    }
  }
}
