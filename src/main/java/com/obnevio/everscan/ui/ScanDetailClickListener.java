package com.obnevio.everscan.ui;

import android.view.View;

/**
 * Makes the view clickable when attached, so taps stop at that view and change nothing.
 */
public final class ScanDetailClickListener implements View.OnClickListener {
    public static final ScanDetailClickListener INSTANCE = new ScanDetailClickListener();

    private ScanDetailClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // Static read only; the value is not used.
        int value = ScanDetailFragment.staticInt;
    }
}
