package guide.prompt.tap.target.view

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * A guide shown once over a screen: the window is dimmed in the background colour but for a
 * circle around the target view, with the text under (or over) it. A tap inside the circle is the
 * prompt's button: the listener runs and the prompt closes. With auto dismiss, a tap anywhere else
 * closes it too; without, the prompt stays until its button is tapped.
 */
class PromptBuilder(private val activity: Activity) {

    private var target: View? = null
    @DimenRes private var focalRadius = 0
    @ColorRes private var backgroundColor = android.R.color.black
    @ColorRes private var textColor = android.R.color.white
    @DimenRes private var textSize = 0
    private var autoDismiss = false
    @StringRes private var text = 0
    private var interpolator: Interpolator? = null
    @DimenRes private var maxTextWidth = 0
    private var buttonClickListener: ((View, View) -> Unit)? = null
    private var hidePromptListener: OnHidePromptListener? = null

    /** Told when the prompt starts to close (with the closing tap) and once it is gone. */
    interface OnHidePromptListener {
        /** [touchOutsideTarget] is true when a tap outside the circle closed the prompt. */
        fun onHidePrompt(event: MotionEvent?, touchOutsideTarget: Boolean)

        fun onHidePromptComplete()
    }

    fun setTarget(target: View) = apply { this.target = target }

    fun setFocalRadius(@DimenRes radius: Int) = apply { focalRadius = radius }

    fun setBackgroundColor(@ColorRes color: Int) = apply { backgroundColor = color }

    fun setTextColor(@ColorRes color: Int) = apply { textColor = color }

    fun setTextSize(@DimenRes size: Int) = apply { textSize = size }

    fun setAutoDismiss(autoDismiss: Boolean) = apply { this.autoDismiss = autoDismiss }

    fun setText(@StringRes text: Int) = apply { this.text = text }

    fun setAnimationInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }

    fun setMaxTextWidth(@DimenRes width: Int) = apply { maxTextWidth = width }

    /** [listener] gets the prompt view and the target when the prompt's button is tapped. */
    fun setOnButtonClickListener(listener: (View, View) -> Unit) = apply { buttonClickListener = listener }

    fun setOnHidePromptListener(listener: OnHidePromptListener) = apply { hidePromptListener = listener }

    /** Adds the prompt over the window; without a target nothing is shown and null is returned. */
    fun show(): View? {
        val target = target ?: return null
        val root = activity.window.decorView as ViewGroup
        val prompt = PromptView(target)
        root.addView(prompt, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        prompt.alpha = 0f
        prompt.animate().alpha(1f).setDuration(300L).setInterpolator(interpolator).start()
        return prompt
    }

    @SuppressLint("ViewConstructor")
    private inner class PromptView(private val target: View) : View(activity) {

        private val res = activity.resources
        private val radius = if (focalRadius != 0) res.getDimension(focalRadius) else target.width / 2f
        private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(activity, backgroundColor)
            alpha = 0xE6
        }
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(activity, textColor)
            if (this@PromptBuilder.textSize != 0) textSize = res.getDimension(this@PromptBuilder.textSize)
        }
        private val location = IntArray(2)
        private var centerX = 0f
        private var centerY = 0f

        init {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }

        override fun onDraw(canvas: Canvas) {
            val own = IntArray(2)
            getLocationInWindow(own)
            target.getLocationInWindow(location)
            centerX = location[0] - own[0] + target.width / 2f
            centerY = location[1] - own[1] + target.height / 2f
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
            canvas.drawCircle(centerX, centerY, radius, clearPaint)
            if (text == 0) return
            val maxWidth = if (maxTextWidth != 0) res.getDimensionPixelSize(maxTextWidth) else width
            val layoutWidth = minOf(maxWidth, width)
            val layout = StaticLayout(res.getString(text), textPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false)
            val left = (centerX - layoutWidth / 2f).coerceIn(0f, (width - layoutWidth).toFloat().coerceAtLeast(0f))
            // Under the circle when it sits in the upper half, else over it.
            val top = if (centerY < height / 2f) centerY + radius + radius / 2 else centerY - radius - radius / 2 - layout.height
            canvas.save()
            canvas.translate(left, top)
            layout.draw(canvas)
            canvas.restore()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action != MotionEvent.ACTION_UP) return true
            val dx = event.x - centerX
            val dy = event.y - centerY
            if (dx * dx + dy * dy <= radius * radius) {
                buttonClickListener?.invoke(this, target)
                dismiss(event, false)
            } else if (autoDismiss) {
                dismiss(event, true)
            }
            return true
        }

        private fun dismiss(event: MotionEvent, touchOutsideTarget: Boolean) {
            hidePromptListener?.onHidePrompt(event, touchOutsideTarget)
            (parent as? ViewGroup)?.removeView(this)
            hidePromptListener?.onHidePromptComplete()
        }
    }
}
