/*
 * Closes the promotion list screen when its close control is clicked.
 */
package com.evernote.ui;

import android.view.View;

class PromotionCloseListener implements View.OnClickListener {

    final PromotionListActivity activity;

    PromotionCloseListener(PromotionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
