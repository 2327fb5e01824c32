package com.obnevio.mine.dialog

import android.view.ViewTreeObserver

/**
 * Once the activity under the dialog has been laid out again in a new configuration, blurs it
 * anew as the dialog's background, then stops listening.
 */
class DecorViewLayoutListener(private val dialog: CardRightsDetailsDialog) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val activity = dialog.activity ?: return
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (dialog.isAdded) {
            dialog.initBlurredBackground()
        }
    }
}
