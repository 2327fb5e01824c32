package app.permission.overlay

import android.view.View
import android.widget.FrameLayout

/**
 * kind picks the action. 0 expects a FrameLayout in arg; other values do nothing.
 */
internal class ViewRunnable(private val target: Any, private val arg: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val layout = arg as FrameLayout
                try {
                    // With no view carrying this tag, nothing is removed.
                    val explainLayer: View? = layout.findViewWithTag("PermissionExplainLayer")
                    explainLayer?.let { layout.removeView(explainLayer) }
                } catch (t: Throwable) {
                    // failures while removing the explain layer are ignored
                }
            }
        }
    }

}
