package app.permission.overlay

import android.view.View
import android.widget.FrameLayout
import io.sentry.SentryOptions
import io.sentry.s0

/**
 * kind picks the action. 0 expects a FrameLayout in arg; any other value expects target and arg of
 * the other branch's types, or the casts throw.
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
            else -> (target as s0).n((arg as SentryOptions).flushTimeoutMillis)
        }
    }

}
