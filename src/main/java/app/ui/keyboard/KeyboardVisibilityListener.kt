/*
 * Reports keyboard show (true) or hide (false) from changes in the window's visible height at each
 * global layout, keeping the last height in a caller-supplied IntRef and filling a reusable Rect.
 */
package app.ui.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import app.functional.UnaryFunction
import kotlin.jvm.internal.Ref

final class KeyboardVisibilityListener(
    @JvmField val rootView: View,
    @JvmField val visibleFrame: Rect,
    @JvmField val lastHeight: Ref.IntRef,
    @JvmField val onChange: UnaryFunction<Boolean, Unit>,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        val height = visibleFrame.height()
        // A stored 0 means no baseline yet, so the first layout only records the height.
        if (lastHeight.element == 0) {
            lastHeight.element = height
            return
        }
        // A height change of more than 200 px counts as the keyboard showing or hiding.
        val diff = lastHeight.element - height
        when {
            // For example 1800 to 1000 px gives diff 800 and reports true; smaller changes leave
            // the baseline as it was.
            diff > 200 -> {
                onChange.invoke(true)
                lastHeight.element = height
            }
            diff < -200 -> {
                onChange.invoke(false)
                lastHeight.element = height
            }
        }
    }
}
