/*
 * Click handler that empties the search activity's input field by setting its text to an empty
 * string.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class ClearSearchListener implements View.OnClickListener {
    final EverHubNoteSearchActivity activity;

    ClearSearchListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchInput.setText("");
    }
}
