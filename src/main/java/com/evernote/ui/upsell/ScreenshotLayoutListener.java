/*
 * Global layout listener that starts the fragment's screenshot loading on the first layout pass,
 * once sizes are measured, and then sets the flag so later passes do nothing.
 */
package com.evernote.ui.upsell;

import android.view.ViewTreeObserver;

class ScreenshotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AbstractUpsellFragment fragment;

    ScreenshotLayoutListener(AbstractUpsellFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (!fragment.screenshotsLoaded) {
            fragment.loadScreenshots();
            fragment.screenshotsLoaded = true;
        }
    }
}
