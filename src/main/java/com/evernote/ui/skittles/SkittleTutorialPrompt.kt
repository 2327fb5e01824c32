package com.evernote.ui.skittles

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.evernote.ui.BetterFragmentActivity

/**
 * A tutorial overlay over the whole activity: it dims the screen but for a circle around one
 * skittle and shows a description above it. It is removed with [hide] or [dismiss].
 */
class SkittleTutorialPrompt private constructor(
    private val activity: Activity,
    private val targetViewId: Int,
    private val offsetX: Int,
    private val offsetY: Int,
    private val blockTouches: Boolean,
    private val radiusPx: Float
) : FrameLayout(activity) {

    private val overlayPaint = Paint().apply { color = Color.argb(0xB3, 0, 0, 0) }
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val location = IntArray(2)
    private val targetLocation = IntArray(2)

    init {
        setWillNotDraw(false)
        // The cleared circle needs its own layer to show the screen below.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPaint(overlayPaint)
        val target: View? = activity.findViewById(targetViewId)
        if (target != null && target.isShown) {
            getLocationInWindow(location)
            target.getLocationInWindow(targetLocation)
            val cx = targetLocation[0] - location[0] + target.width / 2f + offsetX
            val cy = targetLocation[1] - location[1] + target.height / 2f + offsetY
            canvas.drawCircle(cx, cy, radiusPx, holePaint)
        }
    }

    /** Touches reach the screen below unless the prompt blocks them. */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = blockTouches

    /** Hides the prompt (fading out when animated); with keepAttached it stays, invisible, in the window. */
    fun hide(animate: Boolean, keepAttached: Boolean) {
        val done = Runnable {
            visibility = View.GONE
            if (!keepAttached) {
                (parent as? ViewGroup)?.removeView(this)
            }
        }
        if (animate) {
            animate().alpha(0f).setDuration(FADE_MS).withEndAction(done).start()
        } else {
            done.run()
        }
    }

    /** Removes the prompt for good (see [hide]). */
    fun dismiss(animate: Boolean, keepAttached: Boolean) {
        setOnTouchListener(null)
        hide(animate, keepAttached)
    }

    companion object {
        private const val FADE_MS = 200L

        /**
         * Shows the prompt for [skittle] over [activity]: the circle of [radiusDp] around the
         * skittle's view, moved by the offsets (px), with [description] above; [blockTouches]
         * keeps touches from the screen below; [animate] fades it in.
         */
        @JvmStatic
        fun show(activity: BetterFragmentActivity, skittle: Skittle, offsetX: Int, offsetY: Int,
                 blockTouches: Boolean, @StringRes description: Int, radiusDp: Int,
                 animate: Boolean): SkittleTutorialPrompt {
            val density = activity.resources.displayMetrics.density
            val prompt = SkittleTutorialPrompt(activity, SkittlesManager.getSkittleViewId(skittle), offsetX, offsetY,
                    blockTouches, radiusDp * density)
            val text = TextView(activity).apply {
                setText(description)
                setTextColor(Color.WHITE)
                textSize = 18f
                gravity = Gravity.CENTER
                val padding = (24 * density).toInt()
                setPadding(padding, padding, padding, padding)
            }
            prompt.addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val decor = activity.window.decorView as ViewGroup
            decor.addView(prompt, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            if (animate) {
                prompt.alpha = 0f
                prompt.animate().alpha(1f).setDuration(FADE_MS).start()
            }
            return prompt
        }
    }
}
