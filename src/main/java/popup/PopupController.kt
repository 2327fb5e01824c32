package popup

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import actionmode.ActionModeController

/**
 * Runs a popup shown over an activity's window: it places the popup's view in the window, hands the touches on it to
 * the [TouchListener], and removes it when finished, telling the listener once.
 */
class PopupController(
    private val popupView: View,
    private val targetProvider: TargetProvider?,
    private val touchListener: TouchListener?,
    private val cancelable: Boolean
) : ActionModeController {

    /** Gives the view that the popup points at (null when it can't be found). */
    interface TargetProvider {
        fun getTargetView(): View?
    }

    /**
     * Told of the touch that closes the popup ([onTouch], positive when on the target; no event when the screen
     * closes it, e.g. on back), then of its end.
     */
    interface TouchListener {
        fun onTouch(event: MotionEvent?, positive: Boolean)

        fun finish()
    }

    private var finished = false

    /** Adds the popup over the whole window of [decor]. */
    fun show(decor: ViewGroup) {
        decor.addView(popupView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        popupView.alpha = 0f
        popupView.animate().alpha(1f).setDuration(FADE_MS).start()
    }

    /**
     * A touch on the target is positive and closes the popup; one elsewhere closes it (negative) only when it is
     * cancelable. Returns whether the touch was taken.
     */
    fun onTouch(event: MotionEvent): Boolean {
        if (finished || event.actionMasked != MotionEvent.ACTION_UP) {
            return true
        }
        val positive = isOnTarget(event)
        if (!positive && !cancelable) {
            return true
        }
        touchListener?.onTouch(event, positive)
        finish(true)
        return true
    }

    /** The target's bounds in the popup view's coordinates, or null when there is no target on screen. */
    fun targetBounds(): IntArray? {
        val target = targetProvider?.getTargetView() ?: return null
        if (!target.isShown) {
            return null
        }
        val popupLocation = IntArray(2)
        val targetLocation = IntArray(2)
        popupView.getLocationInWindow(popupLocation)
        target.getLocationInWindow(targetLocation)
        val left = targetLocation[0] - popupLocation[0]
        val top = targetLocation[1] - popupLocation[1]
        return intArrayOf(left, top, left + target.width, top + target.height)
    }

    private fun isOnTarget(event: MotionEvent): Boolean {
        val bounds = targetBounds() ?: return false
        return event.x >= bounds[0] && event.x <= bounds[2] && event.y >= bounds[1] && event.y <= bounds[3]
    }

    override fun finish(animate: Boolean) {
        if (finished) {
            return
        }
        finished = true
        val remove = Runnable { (popupView.parent as? ViewGroup)?.removeView(popupView) }
        if (animate) {
            popupView.animate().alpha(0f).setDuration(FADE_MS).withEndAction(remove).start()
        } else {
            remove.run()
        }
        touchListener?.finish()
    }

    companion object {
        private const val FADE_MS = 200L
    }
}
