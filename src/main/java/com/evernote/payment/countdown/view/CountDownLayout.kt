/*
 * Shows a message next to an icon and a live hours:minutes:seconds countdown, and keeps the
 * message from pushing the other views off a single row. The constructor inflates the row and
 * caches its child views. setCountDown then sets the message, replaces any running CountDownTicker
 * with one spanning end minus current, and re-fits the message width. The ticker writes each
 * formatted remaining time into the time view through the companion helpers, which are its only
 * way to reach the private views. cancelTimer stops those writes.
 */
package com.evernote.payment.countdown.view

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import com.evernote.payment.countdown.model.CountDown
import com.obnevio.R
import app.payment3.PaymentFlowUtils
import java.util.Locale

class CountDownLayout : LinearLayout {

    private lateinit var iconView: AppCompatImageView
    private lateinit var textView: TextView
    private lateinit var colonView: TextView
    private lateinit var timeView: TextView

    /**
     * Last value passed to setCountDown; null means the default message and a zero-length
     * countdown.
     */
    private var countDown: CountDown? = null

    /**
     * At most one timer is kept here; setCountDown cancels the previous one before creating its
     * replacement.
     */
    private var timer: CountDownTimer? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with attachToRoot true returns this layout, so the lookups below search its
        // own children. They must finish before adjustWidths or any timer reads the lateinit
        // views.
        LayoutInflater.from(context).inflate(R.layout.layout_payment_count_down, this, true).apply {
            val viewGroup = findViewById<LinearLayout>(R.id.payment_count_down_ll)
            iconView = findViewById(R.id.payment_count_down_icon)
            textView = findViewById(R.id.payment_count_down_text)
            colonView = findViewById(R.id.payment_count_down_text_colon)
            timeView = findViewById(R.id.payment_count_down_time)

            // The row background is one of two color resources, picked once at construction from
            // PaymentFlowUtils.isNotBasicUser().
            val bgColor = if (PaymentFlowUtils.isNotBasicUser()) {
                R.color.yxcommon_day_ffffff
            } else {
                R.color.yxcommon_day_fff3f3f3_2
            }
            viewGroup.setBackgroundColor(ContextCompat.getColor(context, bgColor))
        }

        // Posting defers the first width fit to the UI message queue, after the constructor has
        // returned.
        textView.post(this::adjustWidths)
    }

    /**
     * Limits the message text to the screen width left over by the icon, colon and time views,
     * ellipsizing it when it does not fit.
     */
    private fun adjustWidths() {
        val densityMetrics = resources.displayMetrics
        // The width budget is the full screen width in pixels.
        val maxWidth = densityMetrics.widthPixels

        // Measuring with UNSPECIFIED yields each child's natural width; start and end margins are
        // added on top, or 0 when the params carry no margins.
        iconView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val iconWidth = iconView.measuredWidth + iconView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginStart(lp) else 0
        } + iconView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginEnd(lp) else 0
        }

        colonView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val colonWidth = colonView.measuredWidth + colonView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginStart(lp) else 0
        } + colonView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginEnd(lp) else 0
        }

        timeView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val timeWidth = timeView.measuredWidth + timeView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginStart(lp) else 0
        } + timeView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginEnd(lp) else 0
        }

        // Example: on a 1080 px screen, an icon of 76, a colon of 20 and a time of 200 (margins
        // included) leave 784 px for the message. A 900 px message is then cut to 784 and
        // ellipsized, while a 600 px one keeps WRAP_CONTENT.
        val textAreaWidth = maxWidth - iconWidth - timeWidth - colonWidth

        textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val textWidth = textView.measuredWidth + textView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginStart(lp) else 0
        } + textView.let {
            val lp = it.layoutParams as? MarginLayoutParams
            if (lp != null) MarginLayoutParamsCompat.getMarginEnd(lp) else 0
        }

        val lp = textView.layoutParams
        if (textWidth > textAreaWidth) {
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.maxLines = 1
            lp.width = textAreaWidth
        } else {
            textView.ellipsize = null
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Reassigning the params requests a new layout so the width change takes effect.
        textView.layoutParams = lp
    }

    fun setCountDown(countDown: CountDown?) {
        this.countDown = countDown
        // A null model or a null message falls back to the default string resource.
        textView.text = countDown?.message ?: context.getString(R.string.payment_count_down_text)

        // Cancelling first keeps two timers from writing to the same time view.
        timer?.cancel()
        // A missing end or current counts as 0, so a null model gives a 0 ms span; CountDownTimer
        // calls onFinish at start for a non-positive span, which shows all zeros.
        timer = CountDownTicker(
            (this.countDown?.end ?: 0L) - (this.countDown?.current ?: 0L),
            this
        )
        timer?.start()

        // Re-fitting runs right after the new message is set, since a longer message may now need
        // ellipsizing.
        adjustWidths()
    }

    fun cancelTimer() {
        // The ticker holds this layout, so a timer left running keeps updating the time view until
        // it is cancelled or finishes.
        timer?.cancel()
    }

    companion object {
        /**
         * Exposes the private time view to CountDownTicker.
         */
        internal fun getTimeView(layout: CountDownLayout) = layout.timeView

        /**
         * Splits milliseconds into hours, minutes and seconds for the format resource. Hours are
         * not wrapped: 3,725,000 ms gives 1, 2, 5 and 90,000,000 ms gives 25, 0, 0.
         */
        internal fun formatCountDown(layout: CountDownLayout, time: Long): String {
            return String.format(
                Locale.getDefault(),
                layout.context.getString(R.string.payment_count_down_time),
                time / 1000 / 60 / 60,
                (time / 1000 / 60) % 60,
                (time / 1000) % 60
            )
        }
    }
}
