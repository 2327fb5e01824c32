package app.ui.actions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A small hint popup beside an anchor view: a title in a rounded box, with an arrow pointing at the anchor unless
 * turned off. Gravity TOP puts it above the anchor (else below); END/START align it to that edge of the anchor.
 */
class ActionPopup private constructor(
    context: Context,
    private val anchor: View,
    private val gravity: Int,
    title: CharSequence,
    showArrow: Boolean,
    dismissOnTouch: Boolean,
    focusable: Boolean,
) : PopupWindow(context) {

    private val above = gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP

    init {
        val density = context.resources.displayMetrics.density
        val box = TextView(context).apply {
            text = title
            setTextColor(Color.WHITE)
            val pad = (8 * density).toInt()
            setPadding(pad * 3 / 2, pad, pad * 3 / 2, pad)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#E6333333"))
                cornerRadius = 6 * density
            }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val arrowGravity = if (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK == Gravity.END) Gravity.END
            else if (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK == Gravity.START) Gravity.START
            else Gravity.CENTER_HORIZONTAL
            val arrow = if (showArrow) TextView(context).apply {
                text = if (above) "\u25BC" else "\u25B2"
                setTextColor(Color.parseColor("#E6333333"))
                setPadding((12 * density).toInt(), 0, (12 * density).toInt(), 0)
            } else null
            val arrowParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { this.gravity = arrowGravity }
            if (arrow != null && !above) addView(arrow, arrowParams)
            addView(box)
            if (arrow != null && above) addView(arrow, arrowParams)
        }
        contentView = content
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isFocusable = focusable
        if (dismissOnTouch) {
            isOutsideTouchable = true
            setTouchInterceptor(DismissOnTouch())
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private inner class DismissOnTouch : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_OUTSIDE) {
                dismiss()
            }
            return false
        }
    }

    /** Shows the popup at its anchor, above it for gravity TOP. */
    fun showAsDropDown() {
        val content = contentView
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val yOff = if (above) -(anchor.height + content.measuredHeight) else 0
        val horizontal = gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
        showAsDropDown(anchor, 0, yOff, if (horizontal == 0) Gravity.START else horizontal)
    }

    class Builder(private val context: Context) {
        private var anchor: View? = null
        private var gravity = Gravity.BOTTOM or Gravity.START
        private var title: CharSequence = ""
        private var focusable = false
        private var dismissOnTouch = false
        private var showArrow = true

        fun setAnchor(anchor: View): Builder = apply { this.anchor = anchor }
        fun setGravity(gravity: Int): Builder = apply { this.gravity = gravity }
        fun setTitle(titleRes: Int): Builder = apply { title = context.getText(titleRes) }
        fun setFocusable(focusable: Boolean): Builder = apply { this.focusable = focusable }
        fun setDismissOnTouch(dismissOnTouch: Boolean): Builder = apply { this.dismissOnTouch = dismissOnTouch }
        fun setShowArrow(showArrow: Boolean): Builder = apply { this.showArrow = showArrow }

        /** Throws when no anchor was set: the popup has nothing to point at. */
        fun build(): ActionPopup = ActionPopup(
            context, checkNotNull(anchor) { "ActionPopup needs an anchor" }, gravity, title, showArrow,
            dismissOnTouch, focusable,
        )
    }
}
