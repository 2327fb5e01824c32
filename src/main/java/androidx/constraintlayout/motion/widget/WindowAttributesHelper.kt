package androidx.constraintlayout.motion.widget

import android.view.Window
import android.view.WindowManager

/**
 * Window helper of the app that its first commit imports from this package (a shrinker-moved
 * outline, not part of the constraint-layout library). Written from its caller, OfflineSyncDialog.
 */
object WindowAttributesHelper {

    /**
     * Gives the window the background colour [bgColorRes] (a colour resource; 0 keeps the
     * current background) and returns its attributes placed at [gravity] with the window
     * animation style [animStyle], for the caller to assign back to the window.
     */
    @JvmStatic
    fun createAttributes(window: Window, gravity: Int, animStyle: Int, bgColorRes: Int): WindowManager.LayoutParams? {
        if (bgColorRes != 0) {
            window.setBackgroundDrawableResource(bgColorRes)
        }
        return window.attributes?.apply {
            this.gravity = gravity
            windowAnimations = animStyle
        }
    }
}
