/*
 * Click handler that records a consumables_more tracking event, then opens the cover list activity
 * from the clicked view's context. It is one shared, stateless instance.
 */
package com.obnevio.ralverix.notebook;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.obnevio.ralverix.activity.RalveRixCoverListActivity;

public final class ConsumablesMoreClickListener implements View.OnClickListener {
  public static final ConsumablesMoreClickListener INSTANCE = new ConsumablesMoreClickListener();

  @Override
  public final void onClick(View view) {
    Tracker.trackEvent("yx_pen", "new_homepage_page", "consumables_more", null);
    RalveRixCoverListActivity.start(view.getContext());
  }

  private ConsumablesMoreClickListener() {}
}
