package prompt

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import actionmode.ActionModeController
import popup.PopupController

/**
 * A tutorial prompt over the whole activity: a coloured panel with a title and a message, and a ring around the
 * view the prompt points at. Touching that view accepts the prompt; touching elsewhere declines it when the prompt
 * is cancelable. Made with [Builder].
 */
@SuppressLint("ViewConstructor")
class PromptView private constructor(activity: Activity) : FrameLayout(activity) {

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val ring = RectF()
    private var controller: PopupController? = null

    init {
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bounds = controller?.targetBounds() ?: return
        val pad = ringPaint.strokeWidth * 2
        ring.set(bounds[0] - pad, bounds[1] - pad, bounds[2] + pad, bounds[3] + pad)
        canvas.drawOval(ring, ringPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = controller?.onTouch(event) ?: false

    /** Collects the prompt's colours, texts and listeners; [show] puts it over the activity. */
    class Builder(private val activity: Activity) {
        private var promptListener: PopupController.TargetProvider? = null
        private var dismissListener: PopupController.TouchListener? = null
        @ColorRes private var backgroundColor = 0
        @ColorRes private var titleTextColor = 0
        @ColorRes private var messageTextColor = 0
        @StringRes private var title = 0
        @StringRes private var message = 0
        private var cancelable = false

        /** Gives the view the prompt points at. */
        fun setPromptListener(listener: PopupController.TargetProvider?) = apply { promptListener = listener }

        /** Told of the closing touch and of the prompt's end. */
        fun setDismissListener(listener: PopupController.TouchListener?) = apply { dismissListener = listener }

        fun setBackgroundColor(@ColorRes color: Int) = apply { backgroundColor = color }

        fun setTitleTextColor(@ColorRes color: Int) = apply { titleTextColor = color }

        fun setMessageTextColor(@ColorRes color: Int) = apply { messageTextColor = color }

        fun setTitle(@StringRes text: Int) = apply { title = text }

        fun setMessage(@StringRes text: Int) = apply { message = text }

        /** Whether a touch off the target closes (declines) the prompt. */
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /** Shows the prompt over the activity's window and returns its handle. */
        fun show(): ActionModeController {
            val density = activity.resources.displayMetrics.density
            val view = PromptView(activity)
            val padding = (24 * density).toInt()
            val panel = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
                if (backgroundColor != 0) {
                    setBackgroundColor(ContextCompat.getColor(activity, backgroundColor))
                }
            }
            if (title != 0) {
                panel.addView(text(title, titleTextColor, 20f))
            }
            if (message != 0) {
                panel.addView(text(message, messageTextColor, 16f))
            }
            view.addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
            view.ringPaint.strokeWidth = 3 * density
            view.ringPaint.color = if (backgroundColor != 0) ContextCompat.getColor(activity, backgroundColor)
                    else android.graphics.Color.WHITE
            val controller = PopupController(view, promptListener, dismissListener, cancelable)
            view.controller = controller
            controller.show(activity.window.decorView as ViewGroup)
            return controller
        }

        private fun text(@StringRes res: Int, @ColorRes color: Int, sizeSp: Float) = TextView(activity).apply {
            setText(res)
            textSize = sizeSp
            if (color != 0) {
                setTextColor(ContextCompat.getColor(activity, color))
            }
        }
    }
}
