/*
 * Scroll listener that asks the note aggregation activity for more category notes once the
 * adapter's last item is completely visible.
 */
package com.obnevio.discoveryinxiang;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

  final EverHubNoteAggregationActivity activity;

  LoadMoreScrollListener(EverHubNoteAggregationActivity activity) {
    this.activity = activity;
  }

  @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    // Checked on each scroll state change. With 20 items, position 19 must be fully shown. With an
    // empty adapter both sides are -1 (NO_POSITION), so a load is requested.
    if (activity.mLayoutManager.findLastCompletelyVisibleItemPosition()
        == (activity.mAdapter.getItemCount() - 1)) {
      activity.loadCategoryNotes();
    }
  }

  @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);

    // Throws NullPointerException if the adapter is not set; the scroll deltas are not used.
    Objects.requireNonNull(activity.mAdapter);
  }
}
