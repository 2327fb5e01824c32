package com.obnevio.everscan.ui;

import android.view.MotionEvent;
import android.view.View;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

/**
 * Touch handler that blocks normal interaction with the view it is set on and shows a
 * connect-first tip instead.
 */
public final class ScanDetailToastTouchListener implements View.OnTouchListener {
    public static final ScanDetailToastTouchListener INSTANCE = new ScanDetailToastTouchListener();

    private ScanDetailToastTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Static read only; the value is not used.
        int value = ScanDetailFragment.staticInt;
        // Action 0 is MotionEvent.ACTION_DOWN, so the toast appears once per touch, not again for
        // each move or up event.
        if (motionEvent.getAction() == 0) {
            ToastUtils.show(R.string.everscan_tip_connect_first);
        }
        // Returning true consumes every event, so the view's own onTouchEvent, and with it click
        // handling, never runs.
        return true;
    }
}
