/*
 * Shows a layout as a system overlay window that the user can drag. show() inflates the layout
 * once and keeps it in contentView, then calls onViewInflated on every show. It positions the
 * window from getInitialX/Y, or from getDefaultX/Y when those are null, adds the view to the
 * WindowManager and attaches a TouchDragListener that shares the same params. When a drag ends,
 * the listener reports the spot to onPositionChanged, which subclasses may store and return from
 * getInitialX/Y on the next show. hide() removes the view but keeps it for reuse.
 */
package com.obnevio.everheadset.floatwindow

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes

/**
 * Base class of the overlay windows shown through the WindowManager.
 */
abstract class FloatWindow(protected val context: Context) {

    /**
     * Set only after addView succeeds, so show() never adds the same view twice.
     */
    private var shown = false
    /**
     * Internal so TouchDragListener can call updateViewLayout while dragging.
     */
    internal var windowManager: WindowManager? =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    protected var contentView: View? = null

    protected abstract fun getLayoutRes(): Int
    protected abstract fun onViewInflated(view: View?)

    val isShowing: Boolean get() = shown

    protected open fun getInitialX(): Int? = null
    protected open fun getInitialY(): Int? = null

    protected abstract fun getDefaultX(): Int
    protected abstract fun getDefaultY(): Int

    internal open fun onPositionChanged(x: Int, y: Int) {}

    private fun createLayoutParams(
        expandFullScreen: Boolean,
        hideFromSystem: Boolean,
        context: Context
    ): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams().apply {
            // The window type follows the API level: application overlay from O on, toast below M,
            // and phone from M up to O.
            type = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                }
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams.TYPE_TOAST
                }
                else -> {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams.TYPE_PHONE
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            packageName = context.packageName
            flags = flags or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        }

        // With hideFromSystem the window takes touches inside its bounds but never key focus, and
        // touches outside it pass to the windows behind. Otherwise it takes no touches at all.
        if (hideFromSystem) {

            params.flags = params.flags or (
                    (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL))
        } else {

            params.flags = params.flags or (
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        if (expandFullScreen) {

            params.flags = params.flags or (
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        or WindowManager.LayoutParams.FLAG_FULLSCREEN
                        or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
        } else {

            params.flags = params.flags or (
                    WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        params.format = PixelFormat.TRANSPARENT
        return params
    }

    /**
     * Returns null until show() has inflated the layout.
     */
    protected fun <T : View> findView(@IdRes id: Int): T? {
        return contentView?.findViewById(id)
    }

    fun show() {
        try {
            if (shown) return

            if (contentView == null) {
                contentView = LayoutInflater.from(context)
                    .inflate(getLayoutRes(), null)
            }
            // show() always asks for a content-sized, touchable window. TOP|LEFT gravity makes x
            // and y offsets from the screen's top-left corner.
            val params = createLayoutParams(
                expandFullScreen = false,
                hideFromSystem = true,
                context = context
            ).apply {
                gravity = Gravity.TOP or Gravity.LEFT
                x = getInitialX() ?: getDefaultX()
                y = getInitialY() ?: getDefaultY()
            }

            // Runs before addView on every show, including when contentView is reused, so
            // subclasses rebind their views each time.
            onViewInflated(contentView)

            windowManager?.addView(contentView, params)
            shown = true

            // The listener gets this same params object, so its drag changes move the live window.
            contentView?.setOnTouchListener(TouchDragListener(params, this, contentView!!))
        } catch (e: Exception) {

            // A failure here, such as addView being refused, is only logged. shown then stays
            // false, so a later show() tries again.
            e.printStackTrace()
        }
    }

    fun hide() {
        contentView?.let {
            // Removes the view only while it is attached, but clears shown whenever a view exists,
            // so show() can add it again.
            if (it.isAttachedToWindow) {
                windowManager?.removeView(it)
            }
            shown = false
        }
    }
}
