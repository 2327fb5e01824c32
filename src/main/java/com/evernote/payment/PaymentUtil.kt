/*
 * Builds the styled texts and sets the view state for the subscription payment screen. Tip and
 * renewal texts get colored spans and clickable terms links, while the checkbox, confirm button,
 * tips, FAQ section and SKU scrollbar follow user tier, channel, payment way and remote config.
 * buildAgreementText, buildRenewalPriceTips and the default path of buildPaymentTip end in
 * appendAgreementLink, which adds nothing unless isAllChannelPaymentOpen and showAgreement are
 * both true. isBasicUser, isVivoChannel, isRecurringSku and isWxPayAboveThreshold feed several
 * visibility rules at once, so changing one moves the checkbox, the confirm label and the tips
 * together.
 */
package com.evernote.payment

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.text.HtmlCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cashier.PaymentPlan
import channel.ChannelUtils
import app.component.ComponentResolver
import app.config2.ConfigManager
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.constants.Constants
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.Product
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.tiers.view.ExpandLinearLayout
import com.evernote.util.AccountUtils
import com.evernote.util.LocaleUtil
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import logging3.Timber as Logger
import app.payment3.PaymentFlowUtils.isBasicUser
import app.payment3.PaymentFlowUtils.isNotBasicUser
import app.payment3.PaymentFlowUtils.isVivoChannel

object PaymentUtil {
    /**
     * Resolved once from the application context when PaymentUtil is first initialized;
     * buildRenewalPriceTips uses it to fill the D and P placeholders.
     */
    private val pluralsFormatter = ComponentResolver
        .getFromContext(Evernote.getAppContext(), PluralFormatterProvider::class.java)
        .getFormatter()

    /**
     * Appends the agreement link to content in place and returns it. The order of checks matters:
     * the channel flag is checked first, so when it is off a null context still gets content back
     * unchanged; only after that does a null context return a new empty builder, dropping the
     * text.
     */
    internal fun appendAgreementLink(context: Context?, content: SpannableStringBuilder, showAgreement: Boolean): SpannableStringBuilder {
        if (!isAllChannelPaymentOpen()) return content
        if (context == null) return SpannableStringBuilder()
        if (!showAgreement) return content

        val text = context.getString(R.string.member_service_agreement)
        content.append(" ")
        content.append(text)

        // Failures to start the viewer, such as no app handling the intent, are logged and
        // swallowed.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, "https://www.vendor.example/legal/commercial_terms/".toUri()))
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "open service terms error: $e")
                    }
                }
            }

            // Replaces the default link paint with this fixed color, underlined.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#5791FF")
                ds.isUnderlineText = true
            }
        }
        try {
            // indexOf finds the first match, so if content already held the agreement text the
            // span lands on that earlier copy.
            val endIndex = content.indexOf(text)
            if (endIndex > -1) {
                content.setSpan(clickableSpan, endIndex, endIndex + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "addSuffixForPaymentTip error:$e")
            }
        }

        return content
    }

    fun appendServiceTermsLink(context: Context?, content: SpannableStringBuilder): SpannableStringBuilder {
        // With a null context the title is just the two brackets, which are still appended and
        // spanned, and its click does nothing.
        val title = "《${context?.getString(R.string.free_trial_service_terms) ?: ""}》"
        content.append(" $title")

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    context?.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://www.vendor.example/legal/commercial_terms.php".toUri()
                        )
                    )
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "open commercial terms error: $e")
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#5791FF")
                ds.isUnderlineText = true
            }
        }
        // The span covers the last title.length characters, skipping the leading space: content
        // "ab" plus a six-character title gives length 9 and a span from 3 to 9.
        content.setSpan(clickableSpan, content.length - title.length, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return content
    }

    fun buildAgreementText(context: Context?, text: Spanned?, showAgreement: Boolean): SpannableStringBuilder {
        val content = SpannableStringBuilder(text ?: "")
        return appendAgreementLink(context, content, showAgreement)
    }

    /**
     * Only text equal to the no-recurring description gets the service terms link, ignoring
     * showAgreement and the channel flag. A null context with null text also matches (null ==
     * null) and yields just the space and brackets.
     */
    @JvmStatic fun buildPaymentTip(context: Context?, text: String?, showAgreement: Boolean): SpannableStringBuilder {
        if (context?.getString(R.string.yx_payment_no_recurring_description) == text) {
            val content = SpannableStringBuilder(text ?: "")
            appendServiceTermsLink(context, content)
            return content
        }
        val content = SpannableStringBuilder(text ?: "")
        return appendAgreementLink(context, content, showAgreement)
    }

    /**
     * A null context or empty text returns the plain text with no colors and no agreement link.
     */
    fun buildRenewalPriceTips(
        context: Context?,
        text: String?,
        endTime: String?,
        price: String?,
        isYearData: Boolean,
        showAgreement: Boolean,
        isQuarterlySubscription: Boolean
    ): SpannableStringBuilder {
        val content = SpannableStringBuilder(text ?: "")
        if (context == null || text.isNullOrEmpty()) return content
        val markTitle = context.getString(R.string.yx_payment_renewal_price_tips_mark_red_1)
        // The price phrase is rebuilt and searched for verbatim, so it is colored only when
        // endTime, price and both flags give exactly the wording inside text.
        val markPrice = pluralsFormatter.format(
            if (isYearData) R.string.yx_payment_renewal_price_tips_mark_red_2_year else R.string.yx_payment_renewal_price_tips_mark_red_2_month,
            "D", endTime.orEmpty(), "P", price.orEmpty()
        ).let {
            // Quarterly plans reuse the monthly plural and swap its month word for the quarter
            // word.
            if (isQuarterlySubscription) {
                it.replace(
                    context.getString(R.string.yx_payment_renewal_price_tips_month),
                    context.getString(R.string.yx_payment_renewal_price_tips_quarter)
                )
            } else {
                it
            }
        }

        // Two span objects are needed because setting the same object again on one Spannable moves
        // it instead of adding a second.
        val redForegroundColorSpan1 = ForegroundColorSpan(Color.parseColor("#FF4E28"))
        val redForegroundColorSpan2 = ForegroundColorSpan(Color.parseColor("#FF4E28"))

        // A miss gives -1, so each setSpan is guarded by its start index; a four-character title
        // found at 5 is colored from 5 to 9.
        val titleStartIndex = text.indexOf(markTitle)
        val titleEndIndex = titleStartIndex + markTitle.length
        val priceStartIndex = text.indexOf(markPrice)
        val priceEndIndex = priceStartIndex + markPrice.length

        if (titleStartIndex > -1) {
            content.setSpan(redForegroundColorSpan1, titleStartIndex, titleEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (priceStartIndex > -1) {
            content.setSpan(redForegroundColorSpan2, priceStartIndex, priceEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return appendAgreementLink(context, content, showAgreement)
    }

    /**
     * Null or empty text or null resources give an empty string; Chinese locales get the text
     * unchanged.
     */
    @JvmStatic fun formatRenewalDate(text: String?, resources: Resources?): String {
        if (text.isNullOrEmpty()) return ""
        if (resources == null) return ""
        var time: String = text
        if (!TextUtils.isEmpty(time)) {
            val local = resources.configuration.locale
            if (!LocaleUtil.isChineseLocale(local)) {
                // The day mark is dropped first, then year and month marks become slashes:
                // "X年Y月Z日" becomes "X/Y/Z".
                time = Regex("[年月]").replace(Regex("日").replace(time, ""), "/")
            }
        }
        return time
    }

    /**
     * 商品代码是否包含 AI_VIP
     */
    @JvmStatic fun isAiVipProduct(skuProductItem: Product?): Boolean {
        // A null product or code counts as false; any code containing AI_VIP as a substring
        // qualifies.
        val productCode = skuProductItem?.productCode ?: return false
        return productCode.contains("AI_VIP")
    }

    /**
     * 是否开启全渠道支付
     */
    @JvmStatic fun isAllChannelPaymentOpen(): Boolean {
        // Every call sets the channel to "android" before reading the flag, with true passed as
        // the getValue fallback.
        ChannelUtils.setChannel(Evernote.getAppContext(), "android")
        return ConfigManager.getInstance().getValue("open_all_channel_payment", true)
    }

    /**
     * 是否是连续订阅产品
     */
    private fun isRecurringSku(skuData: ServiceLevelSkuData?): Boolean {
        val servicePeriod = skuData?.selectedServicePeriodSkuData
        return servicePeriod?.isRecurring == true
    }

    /**
     * 是否隐藏支付提示
     */
    @JvmStatic fun shouldShowPaymentHint(paymentWay: PaymentWay?, oldPrice: Float?): Boolean {
        // && binds tighter than ||, so this is (channel flag and basic user) or WX_PAY at or above
        // 500 or isVivoChannel; updateConfirmButton hides the tips view when it is true.
        return isAllChannelPaymentOpen() && isBasicUser() || isWxPayAboveThreshold(paymentWay, oldPrice) || isVivoChannel()
    }

    /**
     * 是否是超过500的wxpay
     */
    fun isWxPayAboveThreshold(paymentWay: PaymentWay?, oldPrice: Float?): Boolean {
        // A null price counts as 0; the bound is inclusive, so 500F qualifies and 499.99F does
        // not.
        return paymentWay == PaymentWay.WX_PAY && (oldPrice ?: 0F) >= 500F
    }

    /**
     * 连续订阅协议
     */
    @JvmStatic fun shouldShowRecurringCheckbox(skuData: ServiceLevelSkuData?, paymentWay: PaymentWay?, oldPrice: Float?): Boolean {
        // Needs basic user or isVivoChannel, a recurring selected period, and no WX_PAY order at
        // or above 500.
        return (isBasicUser() || isVivoChannel()) && isRecurringSku(skuData) && !isWxPayAboveThreshold(paymentWay, oldPrice)
    }

    /**
     * 连续订阅协议
     */
    fun bindRecurringCheckbox(
        context: Context?,
        checkbox: CheckBox?,
        skuData: ServiceLevelSkuData?,
        paymentWay: PaymentWay?,
        oldPrice: Float?
    ) {
        context ?: return
        checkbox ?: return
        // The terms text is set even when the box is hidden; LinkMovementMethod lets taps reach
        // its ClickableSpans.
        checkbox.visibility = if (shouldShowRecurringCheckbox(skuData, paymentWay, oldPrice)) View.VISIBLE else View.GONE
        checkbox.text = buildMembershipTermsText(context, "#00B548")
        checkbox.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 设置常见问题
     */
    fun bindCommonProblemSection(context: Context?,
                                 commonProblemSection: View?,
                                 valueOfPaymentPlan: Int) {
        context ?: return
        commonProblemSection ?: return

        // Any plan value not listed gives null, which hides the section without reading config.
        val configKey = when (valueOfPaymentPlan) {
            PaymentPlan.PLUS.value -> "show_payment_common_problem_plus"
            PaymentPlan.PREMIUM.value -> "show_payment_common_problem_pre"
            PaymentPlan.PRO.value -> "show_payment_common_problem_pro"
            PaymentPlan.SVIP.value -> "show_payment_common_problem_super"
            PaymentPlan.AI_WALNUT.value -> "show_payment_common_problem_ai"
            else -> null
        }

        // False is the config fallback, so a plan whose key is not switched on stays hidden.
        val sectionVisible = !configKey.isNullOrEmpty() && (ConfigManager
            .getInstance()
            .getValue(configKey, false))
        if (!sectionVisible) {
            commonProblemSection.visibility = View.GONE
            return
        }
        commonProblemSection.visibility = View.VISIBLE

        val expandGroupContainer = commonProblemSection
            .findViewById<ExpandLinearLayout>(R.id.payment_common_problem_expand_ll)
        val expandButton = commonProblemSection
            .findViewById<ImageView>(R.id.payment_common_problem_expand_btn)

        val problem3Desc = commonProblemSection.findViewById<TextView>(R.id.prob_3_desc)
        // The standard answer is set first and replaced when the AiFeatureGate channel check
        // returns true.
        problem3Desc.text = HtmlCompat.fromHtml(context.getString(R.string.payment_common_problem_prob_3_new_desc), HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (AiFeatureGate.isHuaweiChannel()) {
            problem3Desc.text = HtmlCompat.fromHtml(context.getString(R.string.payment_common_problem_prob_3_new_desc_hw), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        // toggleExpanded's result picks the arrow angle: true gives 180 degrees, false gives 0.
        expandButton?.setOnClickListener {
            // 展开或收起问题列表，并翻转箭头
            expandButton.rotation = if (expandGroupContainer.toggleExpanded()) 180F else 0F
        }
    }

    /**
     * 构建（vivo）会员服务协议和（vivo）自动续费协议文案
     */
    fun buildMembershipTermsText(context: Context, hexColor: String): SpannableStringBuilder {
        // Links the two term phrases inside one resource sentence; hexColor is parsed by
        // Color.parseColor each time a link is drawn, not here.
        val fullText = context.getString(R.string.vivo_radio_button_desc)
        val serviceTerms = context.getString(R.string.yxbj_membership_terms)
        val commercialTerms = context.getString(R.string.yxbj_auto_renewal_terms)

        val spannableStr = SpannableStringBuilder(fullText)

        // Each phrase is found by its first occurrence; a phrase missing from the sentence gets no
        // span, and the text is still returned.
        val startIndex = spannableStr.indexOf(serviceTerms)
        val termsIndex = spannableStr.indexOf(commercialTerms)

        // marketingUrl is read once, when the text is built, and both spans capture it. The
        // service terms link goes through Constants.getServiceTermsUrl, while the commercial terms link
        // appends the path directly.
        val marketingUrl = AccountUtils.accountManager().account.info().marketingUrl

        // Both spans capture context and marketingUrl; failures to open either page are logged,
        // not thrown.
        val serviceTermsSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    val url = Uri.parse(Constants.getServiceTermsUrl(marketingUrl))
                    val intent = Intent(Intent.ACTION_VIEW, url)
                    context.startActivity(intent)
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "PaymentUtil open service terms error:$e")
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor(hexColor)
                ds.isUnderlineText = true
            }
        }
        val commercialTermsSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    val url = Uri.parse("$marketingUrl/legal/commercial_terms/")
                    val intent = Intent(Intent.ACTION_VIEW, url)
                    context.startActivity(intent)
                } catch (e: Throwable) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "PaymentUtil open commercial terms error:$e")
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor(hexColor)
                ds.isUnderlineText = true
            }
        }

        if (startIndex > -1) {
            spannableStr.setSpan(
                serviceTermsSpan,
                startIndex,
                startIndex + serviceTerms.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (termsIndex > -1) {
            spannableStr.setSpan(
                commercialTermsSpan,
                termsIndex,
                termsIndex + commercialTerms.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableStr
    }

    /**
     * 初始化 确认支付按钮 和支付提示
     */
    @JvmStatic fun updateConfirmButton(context: Context?, skuData: ServiceLevelSkuData?, paymentTipsView: View?, confirmButton: Button?, paymentWay: PaymentWay?, oldPrice: Float?) {
        context ?: return
        // The alternate confirm label needs all five: channel flag, basic user, recurring period,
        // a non-empty promotion name for this payment way, and not WX_PAY at or above 500. A null
        // anywhere in the incentive chain gives the plain label.
        val canRenewTip = isAllChannelPaymentOpen()
                && isBasicUser()
                && isRecurringSku(skuData)
                && !skuData?.selectedServicePeriodSkuData?.incentive?.getPromotionName(paymentWay).isNullOrEmpty()
                && !isWxPayAboveThreshold(paymentWay, oldPrice)
        confirmButton?.text = context.getString(if (canRenewTip)
            R.string.yx_confirm_payment_huawei
        else
            R.string.yx_confirm_payment)
        // The check is inverted: the tips view shows when shouldShowPaymentHint is false and hides
        // when it is true.
        paymentTipsView?.visibility = if (shouldShowPaymentHint(paymentWay, oldPrice)) View.GONE else View.VISIBLE
    }

    /**
     * 初始化 sku列表滚动条
     *
     * @param recyclerView 列表
     * @param scrollbarView 滚动条整体
     * @param scrollbarContentView 滚动条滑块
     * @param color @ColorRes 滚动条滑块颜色
     */
    @JvmStatic fun initSkuListScrollbar(
        context: Context?,
        recyclerView: RecyclerView?,
        scrollbarView: RelativeLayout?,
        scrollbarContentView: CardView?,
        @ColorRes color: Int
    ) {
        context ?: return
        recyclerView ?: return
        scrollbarView ?: return
        scrollbarContentView ?: return
        // Visibility is set once here from the current item count; the listener below only moves
        // the thumb, so a later count change needs another updateScrollbarVisibility call.
        updateScrollbarVisibility(context, recyclerView, scrollbarView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (scrollbarView.isVisible) {
                    try {
                        val scrollToExtent = recyclerView.computeHorizontalScrollExtent()
                        val scrollToRange = recyclerView.computeHorizontalScrollRange()
                        val scrollToOffset = recyclerView.computeHorizontalScrollOffset()
                        // temp is the horizontal distance left to scroll; when the list fits it is
                        // 0 and the handler returns before dividing.
                        val temp = scrollToRange.minus(scrollToExtent)
                        if (temp == 0) return
                        // Offset over that distance runs from 0 to 1 and scales the difference of
                        // the two dimension sizes: range 1000, extent 400 and offset 300 give 0.5,
                        // and total 60 with left 20 gives translationX 20.
                        val percentage = scrollToOffset.toFloat() / temp.toFloat()
                        val scrollbarWidthTotal = context.resources.getDimensionPixelSize(R.dimen.sku_list_scrollbar_width_total)
                        val scrollbarWidthLeft = context.resources.getDimensionPixelSize(R.dimen.sku_list_scrollbar_width_left)
                        if (!percentage.isNaN()) {
                            scrollbarContentView.translationX = (scrollbarWidthTotal - scrollbarWidthLeft) * percentage
                        } else {
                            if (Logger.isLoggable(Log.ERROR, null)) {
                                Logger.log(Log.ERROR, null, null, "initSkuListScrollbar() - percentage is NaN")
                            }
                        }
                    } catch (e: Exception) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "initSkuListScrollbar() throw exception:::$e")
                        }
                    }
                }
            }
        })
        scrollbarContentView.setCardBackgroundColor(ContextCompat.getColor(context, color))
    }

    /**
     * 基础用户：更新sku列表滚动条显隐性
     */
    @JvmStatic fun updateScrollbarVisibility(
        context: Context?,
        recyclerView: RecyclerView?,
        scrollbarView: RelativeLayout?) {
        // Non-basic users never see the bar; for basic users it shows only when the full list
        // would be wider than the screen.
        context ?: return
        recyclerView ?: return
        scrollbarView ?: return
        if (isNotBasicUser()) {
            scrollbarView.isGone = true
            return
        }
        val freeSkuItemWidth = context.resources.getDimensionPixelSize(R.dimen.item_sku_width_for_free)
        // Without an adapter the count is 0 and the width is just the two paddings.
        val freeSkuListCount = recyclerView.adapter?.itemCount ?: 0
        val startPadding = context.resources.getDimensionPixelSize(R.dimen.item_sku_margin_left_width_for_free)
        val endPadding = startPadding
        // Items 100 px wide, a count of 4 and padding 16 on each end give 432, so a 360 px screen
        // shows the bar.
        val freeSkuListWidth = freeSkuItemWidth.times(freeSkuListCount) + startPadding + endPadding
        if (freeSkuListWidth > DisplayUtils.getScreenWidth()) {
            scrollbarView.isVisible = true
        } else {
            scrollbarView.isGone = true
        }
    }
}
