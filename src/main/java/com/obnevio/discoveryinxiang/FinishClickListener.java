/*
 * Click listener that closes the note aggregation activity, whichever view was clicked.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final EverHubNoteAggregationActivity activity;

  FinishClickListener(EverHubNoteAggregationActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.finish();
  }
}
