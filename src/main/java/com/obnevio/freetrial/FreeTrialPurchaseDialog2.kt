/*
 * Builds a full-width dialog pinned to the bottom of the screen that offers a free trial. It shows
 * the trial length, the price per year, month or day after the trial, and a payment description.
 * The constructor's colors tint the price, the link line and the trial button. Inside the
 * description, the auto-renew terms phrase is colored and clickable: tapping it swaps the purchase
 * group for a scrollable terms text and a new title, without leaving the dialog. The trial button
 * runs onConfirm and then dismisses.
 */
package com.obnevio.freetrial

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.evernote.engine.gnome.ActionClickListener2
import com.obnevio.R

open class FreeTrialPurchaseDialog2(
    context: Context,
    val purchaseItem: FreeTrialPurchaseItem,
    val primaryColor: Int,
    val textColor: Int,
    private val accountLevel: String,
    val onConfirm: () -> Unit
) : AlertDialog(context, R.style.public_notebook_dialog_style) {

    /**
     * Runs the caller's callback before dismissing, so onConfirm executes while the dialog is
     * still showing; the view argument is not used.
     */
    internal fun onConfirmClick(view: View) {
        onConfirm()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_trial_purchase_dialog)
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false)

        // Set after setContentView so the window is already attached; the dialog spans the screen
        // width and sits at the bottom.
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.gravity = Gravity.BOTTOM
        findViewById<TextView>(R.id.trial_purchase_price).setTextColor(primaryColor)
        findViewById<ImageView>(R.id.iv_link_line).imageTintList = ColorStateList.valueOf(primaryColor)
        findViewById<TextView>(R.id.btn_trial).backgroundTintList = ColorStateList.valueOf(primaryColor)
        findViewById<TextView>(R.id.btn_trial).setTextColor(textColor)

        // The format string receives the free period as text plus a literal "0" as its second
        // argument.
        findViewById<TextView>(R.id.trial_purchase_period).text =
            context.getString(R.string.free_trial_purchase_period).format(purchaseItem.freePeriod.toString(), "0")
        val price = purchaseItem.getPrice()
        // A when expression used as a value must cover every PeriodUnit, so a new unit needs a
        // branch here.
        val unit = when (purchaseItem.nextPeriodUnit) {
            PeriodUnit.YEARLY -> context.getString(R.string.period_year)
            PeriodUnit.MONTHLY -> context.getString(R.string.period_month)
            PeriodUnit.DAILY -> context.getString(R.string.period_day)
        }
        // For example, a price of "9.99" and a unit of "year" give "9.99/year".
        val nextPrice = "$price/$unit"
        findViewById<TextView>(R.id.trial_purchase_next_price).text =
            context.getString(R.string.free_trial_purchase_next_price).format(nextPrice)

        val autoTerms = context.getString(R.string.free_trial_payment_auto_terms)
        val spannableContent = context.getString(R.string.free_trial_payment_desc).format(autoTerms, accountLevel)

        val span = SpannableString(spannableContent)
        // The span range relies on autoTerms appearing in the formatted description; if it is
        // absent, indexOf returns -1 and setSpan rejects the range.
        val spanStart = spannableContent.indexOf(autoTerms)
        val spanEnd = spanStart + autoTerms.length
        val color = context.resources.getColor(R.color.trial_recurring_span_text_color)
        span.setSpan(ForegroundColorSpan(color), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Switches the dialog in place from the purchase view to the terms view.
                findViewById<Group>(R.id.trial_purchase_group).visibility = View.GONE
                findViewById<TextView>(R.id.tv_auto_terms_content).visibility = View.VISIBLE
                findViewById<TextView>(R.id.trial_purchase_title).setText(context.getString(R.string.free_trial_auto_recurring_title))
            }

            // Not calling super skips ClickableSpan's default link color and underline, so only
            // this color is applied.
            override fun updateDrawState(ds: TextPaint) {
                // 要设置下划线取消掉
                ds.color = color
            }
        }, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 设置点击事件
        // 设置超链接文本属性
        findViewById<TextView>(R.id.trial_payment_desc).movementMethod = LinkMovementMethod.getInstance()
        // 设置不同样式
        findViewById<TextView>(R.id.trial_payment_desc).text = span
        // Lets the terms text scroll inside its own bounds.
        findViewById<TextView>(R.id.tv_auto_terms_content).movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<TextView>(R.id.btn_trial).setOnClickListener { onConfirmClick(it) }
        findViewById<ImageView>(R.id.trial_purchase_btn_close).setOnClickListener(ActionClickListener2(this, 8))
    }
}
