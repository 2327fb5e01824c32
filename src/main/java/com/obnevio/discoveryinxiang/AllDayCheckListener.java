/*
 * Swipe-to-refresh listener that makes the note aggregation activity load its category notes
 * again.
 */
package com.obnevio.discoveryinxiang;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class AllDayCheckListener implements SwipeRefreshLayout.OnRefreshListener {
  final EverHubNoteAggregationActivity activity;

  AllDayCheckListener(EverHubNoteAggregationActivity activity) {
    this.activity = activity;
  }

  @Override public void onRefresh() {
    // Clears the last note guid first, so the load does not start from the guid left by earlier
    // loads.
    activity.mLastNoteGuid = "";
    activity.loadCategoryNotes();
  }
}
