/*
 * Click handler that closes the note search screen by finishing its activity.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {
    final EverHubNoteSearchActivity activity;

    SearchCloseListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
