/*
 * Waits for a layout pass of the window in which the spotlight can find bounds for its index. It
 * then detaches itself from the decor view's tree observer and refreshes the spotlight.
 */
package com.evernote.help;

import android.view.ViewTreeObserver;
import android.view.Window;

import com.evernote.util.ViewUtil2;

class SpotlightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SpotlightView.Spotlight spotlight;
    final int index;
    final Window window;

    SpotlightLayoutListener(SpotlightView.Spotlight s, int i, Window w) {
        spotlight = s;
        index = i;
        window = w;
    }

    public void onGlobalLayout() {
        // Bounds are recomputed on every pass; until they exist, the listener stays registered and
        // tries again on the next layout.
        spotlight.bounds = spotlight.computeBounds(index);

        if(spotlight.hasBounds()) {
            spotlight.layoutListener = null;

            // Any failure to unregister is ignored so the spotlight still updates.
            try {
                ViewTreeObserver observer = window.getDecorView()
                        .getViewTreeObserver();

                int sdkInt = android.os.Build.VERSION.SDK_INT;
                observer.removeOnGlobalLayoutListener(this);
            } catch(Exception e) {
                // Do nothing
            }
            spotlight.update();
        }
    }
}
