/*
 * Click handler that passes the fragment's lastRequest back to refresh, so the list reloads with
 * the same request.
 */
package com.evernote.ui.cooperation;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

  private final RefreshableListFragment listFragment;

  RefreshClickListener(RefreshableListFragment listFragment) {
    this.listFragment = listFragment;
  }

  @Override
  public void onClick(View v) {
    listFragment.refresh(listFragment.lastRequest);
  }
}
