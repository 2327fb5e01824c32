/*
 * Builds the bottom-anchored free-trial purchase sheet, reading the item, colors, account level
 * and confirm callback it passes up to FreeTrialPurchaseDialog2. It tints the price, link line and
 * trial button, then fills the trial period and next-price lines. It formats the payment
 * description with a clickable auto-renewal terms phrase. Tapping that phrase runs
 * TermsClickableSpan, which swaps the purchase content for the scrolling terms text in this same
 * dialog. The trial button runs onConfirm and then dismisses.
 */
package com.obnevio.freetrial

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.obnevio.R
import com.obnevio.ai.talk.ClickDispatcher

class FreeTrialPurchaseDialog(
    context: Context,
    purchaseItem: FreeTrialPurchaseItem,
    primaryColor: Int,
    textColor: Int,
    accountLevel: String,
    onConfirm: () -> Unit
) : FreeTrialPurchaseDialog2(
    context,
    purchaseItem,
    primaryColor,
    textColor,
    accountLevel,
    onConfirm
) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.free_trial_purchase_dialog)
        // Taps outside the sheet do not dismiss it.
        setCanceledOnTouchOutside(false)
        window?.apply {
            attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes?.gravity = Gravity.BOTTOM
        }

        findViewById<TextView>(R.id.trial_purchase_price).setTextColor(primaryColor)
        findViewById<ImageView>(R.id.iv_link_line).imageTintList =
                ColorStateList.valueOf(primaryColor)
        findViewById<TextView>(R.id.btn_trial).backgroundTintList =
                ColorStateList.valueOf(primaryColor)
        findViewById<TextView>(R.id.btn_trial).setTextColor(textColor)

        // The second format argument is always the literal "0", whatever the item's price.
        findViewById<TextView>(R.id.trial_purchase_period).text = String.format(
            context.getString(R.string.free_trial_purchase_period_7_day),
            purchaseItem.freePeriod.toString(),
            "0"
        )

        val currencyPrice = purchaseItem.getPrice()
        val periodDesc = when (purchaseItem.nextPeriodUnit) {
            PeriodUnit.YEARLY -> context.getString(R.string.period_year)
            PeriodUnit.MONTHLY -> context.getString(R.string.period_month)
            PeriodUnit.DAILY -> context.getString(R.string.period_day)
        }

        // This is the same discount test as the auto-recurring dialog: a null discount, or one
        // equal to the next charge, uses the plain next-price line.
        if (purchaseItem.discountPrice != null && purchaseItem.discountPrice != purchaseItem.nextChargedPrice) {
            // The first-year discount is computed for the locale in the current configuration and
            // placed into the discount_format pattern.
            val discountDesc =
                context.getString(R.string.discount_format).format(
                    purchaseItem.getFirstYearDiscount(
                        context.resources.configuration.locale
                    )
                )
            val nextPeriodDesc = when (purchaseItem.nextPeriodUnit) {
                PeriodUnit.YEARLY -> context.getString(R.string.full_name_year)
                PeriodUnit.MONTHLY -> context.getString(R.string.full_name_month)
                PeriodUnit.DAILY -> context.getString(R.string.full_name_day)
            }
            findViewById<TextView>(R.id.trial_purchase_next_price).text =
                String.format(
                    context.getString(R.string.free_trial_purchase_next_price1),
                    nextPeriodDesc, discountDesc, "${purchaseItem.getDiscountPriceText()}/$periodDesc",
                    "$currencyPrice/$periodDesc"
                )
        } else {
            findViewById<TextView>(R.id.trial_purchase_next_price).text =
                String.format(
                    context.getString(R.string.free_trial_purchase_next_price_7_day),
                    "$currencyPrice/$periodDesc"
                )
        }

        // Highlight the auto-renewal terms inside the payment description and make them clickable
        val autoTermsText = context.getString(R.string.free_trial_payment_auto_terms)
        val autoTermsDesc =
            context.getString(R.string.free_trial_payment_desc_7_day).format(autoTermsText)
        val termsSpan = SpannableString(autoTermsDesc)
        // The formatted description must contain autoTermsText exactly as fetched. If it does not,
        // indexOf returns -1 and setSpan throws on the negative start.
        val start = autoTermsDesc.indexOf(autoTermsText)
        val end = start + autoTermsText.length
        val termsColor = context.resources.getColor(R.color.trial_recurring_span_text_color)
        termsSpan.setSpan(ForegroundColorSpan(termsColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The color span and the click span cover the same range. SPAN_INCLUSIVE_EXCLUSIVE lets
        // text inserted at the start join the span, but not text inserted at the end.
        termsSpan.setSpan(TermsClickableSpan(termsColor, this), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.trial_payment_desc).apply {
            // LinkMovementMethod routes taps on the ClickableSpan to its onClick; without it the
            // phrase would only be colored.
            movementMethod = LinkMovementMethod.getInstance()
            text = termsSpan
        }
        findViewById<TextView>(R.id.tv_auto_terms_content).apply {
            // The terms body is made visible later by TermsClickableSpan, and this movement method
            // lets long terms scroll inside the TextView.
            movementMethod = ScrollingMovementMethod.getInstance()
        }

        // onConfirm runs before dismiss, so the callback runs while the dialog is still showing.
        findViewById<TextView>(R.id.btn_trial).setOnClickListener { onConfirm(); dismiss() }
        findViewById<ImageView>(R.id.trial_purchase_btn_close)
            .setOnClickListener(ClickDispatcher(this, 6))
    }
}
