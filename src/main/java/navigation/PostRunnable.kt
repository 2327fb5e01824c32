package navigation

import android.app.Activity

/**
 * Run by the router once it has handed the proxied request on: the proxy screen, having nothing
 * of its own to show, closes.
 */
class PostRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        activity.finish()
    }
}
