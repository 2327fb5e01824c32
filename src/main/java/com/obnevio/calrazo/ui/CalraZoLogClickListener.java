/*
 * Click listener whose only effect is one fixed log line at level 4, written only when that level
 * is loggable with no tag.
 */
package com.obnevio.calrazo.ui;

import android.view.View;

import logging3.Timber;

public final class CalraZoLogClickListener implements View.OnClickListener {
    public static final CalraZoLogClickListener INSTANCE = new CalraZoLogClickListener();

    private CalraZoLogClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is never read.
        if (Timber.isLoggable(4, null)) {
            Timber.log(4, null, null, "[EVER_PIN] - ");
        }
    }
}
