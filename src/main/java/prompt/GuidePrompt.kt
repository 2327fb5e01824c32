package prompt

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.core.content.ContextCompat

/**
 * A one-time guide over the whole screen: the background colour covers the activity except for a
 * round focal hole around the target view, with a text beside the hole (below it, or above it when
 * there is no room below). The hole opens with the builder's interpolator; a tap anywhere closes it.
 */
@SuppressLint("ViewConstructor")
class GuidePrompt private constructor(activity: Activity, private val builder: Builder) : View(activity) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val focalRadius: Float = dimen(builder.focalRadiusRes)
    private val maxTextWidth: Int = dimen(builder.maxTextWidthRes).toInt()
    private var textLayout: StaticLayout? = null
    private var progress = 0f

    init {
        // The hole is cleared out of this view's own drawing, which needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        if (builder.backgroundColorRes != 0) {
            backgroundPaint.color = ContextCompat.getColor(activity, builder.backgroundColorRes)
        }
        if (builder.textColorRes != 0) {
            textPaint.color = ContextCompat.getColor(activity, builder.textColorRes)
        }
        if (builder.textSizeRes != 0) {
            textPaint.textSize = dimen(builder.textSizeRes)
        }
        setOnClickListener { dismiss() }
    }

    private fun dimen(res: Int): Float = if (res == 0) 0f else resources.getDimension(res)

    private fun show(activity: Activity) {
        val root = activity.window.decorView as ViewGroup
        root.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val animator = android.animation.ValueAnimator.ofFloat(0f, 1f)
        builder.interpolator?.let { animator.interpolator = it }
        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    /** Removes the prompt from the screen. */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onDraw(canvas: Canvas) {
        val target = builder.target ?: return
        val own = IntArray(2)
        val targetLocation = IntArray(2)
        getLocationInWindow(own)
        target.getLocationInWindow(targetLocation)
        val centerX = (targetLocation[0] - own[0]) + target.width / 2f
        val centerY = (targetLocation[1] - own[1]) + target.height / 2f
        val radius = if (focalRadius > 0f) focalRadius else maxOf(target.width, target.height) / 2f

        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        canvas.drawCircle(centerX, centerY, radius * progress, holePaint)

        val text = if (builder.textRes != 0) resources.getString(builder.textRes) else return
        val available = width - paddingLeft - paddingRight
        val layoutWidth = if (maxTextWidth in 1..available) maxTextWidth else available
        if (layoutWidth <= 0) return
        val layout = textLayout?.takeIf { it.width == layoutWidth }
            ?: StaticLayout(text, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
                .also { textLayout = it }
        // Centred on the target, kept inside the screen.
        val left = (centerX - layoutWidth / 2f).coerceIn(0f, (width - layoutWidth).toFloat().coerceAtLeast(0f))
        val below = centerY + radius
        val top = if (below + layout.height <= height) below else centerY - radius - layout.height
        textPaint.alpha = (255 * progress).toInt()
        canvas.save()
        canvas.translate(left, top)
        layout.draw(canvas)
        canvas.restore()
    }

    class Builder(private val activity: Activity) {
        internal var target: View? = null
        internal var focalRadiusRes = 0
        internal var backgroundColorRes = 0
        internal var textColorRes = 0
        internal var textSizeRes = 0
        internal var textRes = 0
        internal var interpolator: Interpolator? = null
        internal var maxTextWidthRes = 0

        fun setTarget(view: View): Builder = apply { target = view }

        fun setFocalRadius(dimenRes: Int): Builder = apply { focalRadiusRes = dimenRes }

        fun setBackgroundColor(colorRes: Int): Builder = apply { backgroundColorRes = colorRes }

        fun setTextColor(colorRes: Int): Builder = apply { textColorRes = colorRes }

        fun setTextSize(dimenRes: Int): Builder = apply { textSizeRes = dimenRes }

        fun setText(stringRes: Int): Builder = apply { textRes = stringRes }

        fun setInterpolator(interpolator: Interpolator): Builder = apply { this.interpolator = interpolator }

        fun setMaxTextWidth(dimenRes: Int): Builder = apply { maxTextWidthRes = dimenRes }

        /** Shows the prompt over the activity; nothing is shown without a target view. */
        fun show(): GuidePrompt? {
            if (target == null || activity.isFinishing) return null
            return GuidePrompt(activity, this).also { it.show(activity) }
        }
    }
}
