/*
 * Shows a free-trial offer as a bottom dialog, lets the user choose between two payment ways and
 * passes the choice to paymentCallback. onCreate fills the period and renewal-price lines from
 * skuData, then setupPaymentDescription builds the payment tips with a tappable terms link, and
 * onCheckedChanged rebuilds those tips on each radio change. The chosen way is never stored:
 * getSelectedPaymentWay reads the WX_PAY button each time, so it only works after setContentView.
 * setTermsVisible swaps a terms panel in for the purchase group, and the close button leaves that
 * panel before it dismisses the dialog.
 */
package com.evernote.engine.gnome

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import com.evernote.ui.new_tier.PaymentWay
import com.obnevio.R

/**
 * skuData supplies the prices and npd shown; with a null paymentCallback the start button only
 * closes the dialog.
 */
class GnomeFreeTrialPurchaseDialog(
    context: Context,
    private val skuData: GnomeFreeTrialSkuData,
    private val paymentCallback: ((PaymentWay) -> Unit)?
) : AlertDialog(context, R.style.public_notebook_dialog_style),
    RadioGroup.OnCheckedChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let {
            it.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes?.gravity = Gravity.BOTTOM
        }
        setContentView(R.layout.dialog_gnome_free_trial_purchase)
        setCanceledOnTouchOutside(false)

        val periodParam = context.getString(R.string.gnome_free_trail_period_param1, skuData.realPrice)
        val periodStr = context.getString(R.string.gnome_free_trail_period, periodParam, skuData.npd)
        val periodSpannableStr = SpannableStringBuilder(periodStr)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
        // Colors periodParam only where it appears verbatim in the formatted text; if the template
        // alters it, indexOf gives -1 and no span is set. For 'Trial X today' with periodParam 'X
        // today', the span covers indices 6 to 13.
        periodSpannableStr.indexOf(periodParam).takeIf { it > -1 }?.let { startIndex ->
            periodSpannableStr.setSpan(
                colorSpan,
                startIndex,
                startIndex + periodParam.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.gnome_trial_purchase_period)?.text = periodSpannableStr

        // The renewal line follows the same steps, built from renewalAmount and sharing colorSpan.
        val priceParam = context.getString(R.string.gnome_free_trail_price_param1, skuData.renewalAmount)
        val priceStr = context.getString(R.string.gnome_free_trail_price, priceParam)
        val priceSpannableStr = SpannableStringBuilder(priceStr)
        priceSpannableStr.indexOf(priceParam).takeIf { it > -1 }?.let { startIndex ->
            priceSpannableStr.setSpan(
                colorSpan,
                startIndex,
                startIndex + priceParam.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.gnome_trial_purchase_next_price)?.text = priceSpannableStr

        setupPaymentDescription()

        // Leaves exactly one button checked. With both unchecked in the layout,
        // getSelectedPaymentWay gives ALI_PAY, so that button is checked and WX_PAY stays off.
        // With WX_PAY already checked, ALI_PAY is set off and WX_PAY stays on.
        findViewById<RadioButton>(R.id.gnome_trial_payment_cb_alipay)?.isChecked =
            getSelectedPaymentWay() == PaymentWay.ALI_PAY
        findViewById<RadioButton>(R.id.gnome_trial_payment_cb_wechat)?.isChecked =
            getSelectedPaymentWay() == PaymentWay.WX_PAY
        // The listener is attached after those assignments, so they do not trigger a rebuild of
        // the tips.
        findViewById<RadioGroup>(R.id.gnome_trial_payment_rg)?.setOnCheckedChangeListener(this)

        findViewById<TextView>(R.id.btn_start_gnome_free_trial)?.setOnClickListener { onStartTrialClick(this, it) }

        // Closing first hides the terms page if it is shown, otherwise dismisses the dialog
        findViewById<ImageView>(R.id.gnome_free_trial_btn_close)?.setOnClickListener {
            val termsView = findViewById<ScrollView>(R.id.gnome_trial_auto_terms_content)
            if (termsView?.visibility == View.VISIBLE) {
                setTermsVisible(false)
            } else {
                dismiss()
            }
        }
    }

    /**
     * Builds the tips from scratch on each call, inserting the terms text and the wording for the
     * current payment way; every way other than ALI_PAY gets the WX_PAY wording.
     */
    private fun setupPaymentDescription() {
        val selectableText = context.getString(R.string.gnome_free_trial_auto_terms)
        val paymentWayText = when (getSelectedPaymentWay()) {
            PaymentWay.ALI_PAY -> context.getString(R.string.yx_alipay_payment_way)
            else -> context.getString(R.string.yx_wechat_payment_way)
        }
        val spannableStr =  SpannableStringBuilder()
        spannableStr.append(context.getString(R.string.gnome_free_trail_tips, selectableText, paymentWayText))
        // Only the first occurrence of the terms text becomes a link, and no link is made if the
        // formatted tips lack it.
        val index = spannableStr.indexOf(selectableText)
        if (index > -1) {
            spannableStr.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        setTermsVisible(true)
                    }
                    // Draws the link in the same color as the highlighted prices and drops the
                    // underline, after super applies the default link style.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#333333")
                        ds.isUnderlineText = false
                    }
                },
                index,
                index + selectableText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.gnome_trial_payment_desc)?.text = spannableStr
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        findViewById<TextView>(R.id.gnome_trial_payment_desc)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * true shows the terms panel and the title and hides the purchase group; false does the
     * reverse. The title text is reset on every call.
     */
    private fun setTermsVisible(visible: Boolean) {
        val termsView = findViewById<ScrollView>(R.id.gnome_trial_auto_terms_content)
        termsView?.visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.gnome_trial_purchase_title)?.text = context.getString(R.string.free_trial_auto_recurring_title)
        findViewById<TextView>(R.id.gnome_trial_purchase_title)?.visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<Group>(R.id.gnome_trial_purchase_group)?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /**
     * The group is matched by reference against the dialog's own radio group; checkId is ignored
     * because the selection is read back from the buttons.
     */
    override fun onCheckedChanged(view: RadioGroup?, checkId: Int) {
        when (view) {
            this.findViewById<RadioGroup>(R.id.gnome_trial_payment_rg) -> {
                setupPaymentDescription()
            }
        }
    }

    /**
     * Only the WX_PAY button is read: checked means WX_PAY, while unchecked or a missing view
     * means ALI_PAY.
     */
    private fun getSelectedPaymentWay(): PaymentWay {
        val wechatButton = findViewById<RadioButton>(R.id.gnome_trial_payment_cb_wechat)
        return if (wechatButton?.isChecked == true) PaymentWay.WX_PAY else PaymentWay.ALI_PAY
    }

    companion object {
        /** The start button's click: hands the chosen payment way to paymentCallback, then closes. */
        @JvmStatic
        fun onStartTrialClick(dialog: GnomeFreeTrialPurchaseDialog, view: View) {
            dialog.paymentCallback?.invoke(dialog.getSelectedPaymentWay())
            dialog.dismiss()
        }

        /** The terms link's click: shows the auto-renewal terms, or hides them when they are shown. */
        @JvmStatic
        fun onTermsToggleClick(dialog: GnomeFreeTrialPurchaseDialog, view: View) {
            val termsView = dialog.findViewById<ScrollView>(R.id.gnome_trial_auto_terms_content)
            // Toggles on the panel's current state; a missing panel counts as hidden, so the call
            // asks for it to be shown.
            dialog.setTermsVisible(termsView?.visibility != View.VISIBLE)
        }
    }
}
