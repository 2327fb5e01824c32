package com.evernote.ui.cooperation;

import android.view.ViewGroup;

import com.evernote.ui.helper.DisplayUtils;

class ListHeightAdjuster implements Runnable {

  private final CooperationSpaceNotesFragment owner;

  ListHeightAdjuster(CooperationSpaceNotesFragment owner) {
    this.owner = owner;
  }

  // Stretches the view from its top edge down to the bottom of the screen
  @Override
  public void run() {
    int[] location = new int[2];
    // location[1] is the view's top y in window coordinates and is meaningful only after layout.
    // Example: screen 1920, top 300 gives height 1620.
    owner.getEmptyStateView().getLocationInWindow(location);
    ViewGroup.LayoutParams params = owner.getEmptyStateView().getLayoutParams();
    params.height = DisplayUtils.getScreenHeight() - location[1];
    owner.getEmptyStateView().setLayoutParams(params);
  }
}
