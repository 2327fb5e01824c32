package com.obnevio.everscan.ui;

import android.view.View;

/**
 * Shared click handler whose onClick returns without acting, so setting it makes a view clickable
 * while a tap has no effect.
 */
public final class SuperRealTimeClickListener implements View.OnClickListener {
    public static final SuperRealTimeClickListener INSTANCE = new SuperRealTimeClickListener();

    private SuperRealTimeClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
