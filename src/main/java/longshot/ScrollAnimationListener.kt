/*
 * Wakes the capture worker waiting on LongScreenshot.lock once a scroll animation ends, so it can
 * request the next tile; the start of an animation needs no action.
 */
package longshot

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log

class ScrollAnimationListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        synchronized(LongScreenshot.lock) {
            Log.d("tb.b", "主线程滚动截图完毕,环境LongScreenshotRunabable继续工作")
            LongScreenshot.lock.notify()
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
