/*
 * Click listener with no effect; its one shared instance can be set on any view whose clicks
 * should do nothing.
 */
package com.obnevio.calrazo.ui;

import android.view.View;

public final class CalraZoTranslateClickListener implements View.OnClickListener {
    public static final CalraZoTranslateClickListener INSTANCE = new CalraZoTranslateClickListener();

    private CalraZoTranslateClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Clicks are ignored.
    }
}
