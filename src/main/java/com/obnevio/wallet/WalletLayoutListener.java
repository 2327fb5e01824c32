/*
 * Runs once at the wallet root layout's first pre-draw: it unregisters itself, stores the layout
 * height minus 108 dp as availableHeight, then calls betterShowDialog(828) and onContentMeasured.
 */
package com.obnevio.wallet;

import android.view.ViewTreeObserver;

import app.helper.CommonUtils;

class WalletLayoutListener implements ViewTreeObserver.OnPreDrawListener {

    final WalletActivity activity;

    WalletLayoutListener(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        activity.rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.availableHeight = activity.rootLayout.getHeight() - CommonUtils.dpToPx(activity, 108f);
        activity.betterShowDialog(828);
        activity.onContentMeasured();
        return true;
    }
}
