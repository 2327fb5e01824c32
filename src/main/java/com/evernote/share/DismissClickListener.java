package com.evernote.share;

import android.app.Activity;
import android.view.View;

/**
 * Closes the share screen when the area around its channel list is tapped.
 */
final class DismissClickListener implements View.OnClickListener {

    private final Activity activity;

    DismissClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
