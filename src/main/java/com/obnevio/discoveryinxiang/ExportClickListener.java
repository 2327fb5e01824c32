/*
 * Click listener that makes the note aggregation activity load its category notes again, leaving
 * the last note guid as it is.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class ExportClickListener implements View.OnClickListener {
  final EverHubNoteAggregationActivity activity;

  ExportClickListener(EverHubNoteAggregationActivity activity) {
    this.activity = activity;
  }

  @Override public void onClick(View view) {
    activity.loadCategoryNotes();
  }
}
