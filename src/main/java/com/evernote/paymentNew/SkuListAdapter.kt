/*
 * RecyclerView adapter that shows the period SKUs of the current service level as selectable
 * cards, covering recurring and one-time, yearly and monthly. updateServiceLevelData rebuilds
 * periodSkus from getServiceLevelSku() and asks the host fragment to scroll to the selected card.
 * buildServiceLevelSku and resolveServiceLevelSku set the selected flags on the same SKU objects
 * the list holds, so they change what the next bind draws. Each card's colours depend on the host
 * fragment type, and for NewPaymentFragment also on the SKU's service level. A click leaves only
 * the clicked card selected and reports it through listener.onSkuSelected.
 */
package com.evernote.paymentNew

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.payment.NewPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.ServicePeriodSkuData
import com.obnevio.R
import logging3.Timber as AppLog
import app.image.ServiceLevel

/**
 * The fragment goes to BaseSkuListAdapter; fragment, periodSkus, paymentWay, listener, isLoading()
 * and bundleDiscountShown used below come from that base class.
 */
class SkuListAdapter(
    fragment: EvernoteFragment,
    private val context: Context
) : BaseSkuListAdapter<RecyclerView.ViewHolder>(fragment) {

    /**
     * Cards are inflated with attachToRoot false because RecyclerView attaches item views itself;
     * there is only one view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = PaymentUtils.inflateLayout(
            context,
            R.layout.item_sku_card,
            parent,
            false,
        )

        return SkuViewHolder(view)
    }

    override fun getItemCount(): Int {
        return periodSkus.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast throws ClassCastException for a foreign holder; onCreateViewHolder only ever
        // creates SkuViewHolder.
        holder as SkuViewHolder
        val skuDetail = periodSkus[position]
        val skuIncentive = skuDetail.incentive
        val isAnnual = isAnnualTerm(skuDetail.term)
        // Only NewPaymentFragment reports the recurring checkbox; with any other host this is
        // false.
        val isRecurring = (fragment as? NewPaymentFragment)?.isRecurringChecked() ?: false

        // 折扣信息
        val promotionName = skuIncentive?.getPromotionName(paymentWay)
        // The badge is hidden only when there is no promotion name and the card is not annual
        // while loading. For example, an annual card with an empty promotion name while
        // isLoading() is true still shows the fixed default text.
        if (TextUtils.isEmpty(promotionName) && !(isLoading() && isAnnual)) {
            holder.discountView.visibility = View.GONE
        } else {
            holder.discountView.visibility = View.VISIBLE
            if (isLoading() && isAnnual) {
                // 显示默认折扣 4.3折
                holder.discountView.text = "立享4.3折"
            } else {
                holder.discountView.text = promotionName
            }
        }
        // This runs after the branch above and overrides it, leaving the badge visible but with
        // empty text.
        if (bundleDiscountShown) {
            holder.discountView.visibility = View.VISIBLE
            holder.discountView.text = ""
        }

        // 价格
        val disPlayRecurringPrice = if (skuIncentive == null || (isAnnual && isRecurring)) {
            null
        } else {
            val incentiveModel = skuIncentive.findIncentiveModelByPaymentWay(paymentWay)
            skuIncentive.getDiscountedPriceAsMonthly(incentiveModel)
        }
        holder.priceView.text = skuDetail.getSkuDiscountPrice(paymentWay)

        // 奖励信息
        val incentiveModel = skuIncentive?.findIncentiveModelByPaymentWay(paymentWay)
        // A bonus description is used only when an incentive model exists for the current
        // paymentWay and that model is of bonus type.
        val isBonus = skuIncentive != null && incentiveModel != null &&
                skuIncentive.isIncentiveTypeBonus(incentiveModel)

        val monthDesc = if (isBonus) skuIncentive?.getBonus(paymentWay) else null
        // Bonus text is HTML and is reduced to plain text here; without a bonus, the description
        // falls back to the twelve-month or one-month string chosen by the term.
        val desc = if (!monthDesc.isNullOrEmpty()) {
            HtmlCompat.fromHtml(monthDesc, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        } else {
            val monthResId = if (isAnnual) R.string.yx_payment_twelve_month else R.string.yx_payment_one_month
            context.getString(monthResId)
        }

        // Recurring cards show the month description on its own line and a recurring annual or
        // monthly label as the description; one-time cards hide that line and put the month
        // description in the description view.
        if (skuDetail.isRecurring) {
            holder.monthNumberView.visibility = View.VISIBLE
            holder.monthNumberView.text = desc
            val resId = if (isAnnual) R.string.recurring_annual else R.string.recurring_monthly
            holder.descriptionView.text = context.getString(resId)
        } else {
            holder.monthNumberView.visibility = View.GONE
            holder.descriptionView.text = desc
        }

        // sku 样式
        val (selectedBgRes, selectedIconRes, skuTextColor) = when (fragment) {
            // 果仁
            is AiPaymentFragment -> {
                Triple(
                    R.drawable.bg_sku_card_select_walnut,
                    R.drawable.ic_selected_icon_sku_walnut,
                    R.color.color_sku_bg_walnut
                )
            }

            // 花生
            is ResPackPaymentFragment -> {
                Triple(
                    R.drawable.bg_sku_card_select_peanut,
                    R.drawable.ic_selected_icon_sku_peanut,
                    R.color.color_sku_bg_peanut
                )
            }

            is SuperVipPaymentFragment -> {
                Triple(
                    R.drawable.bg_sku_card_select_svip,
                    R.drawable.ic_selected_icon_sku_svip,
                    R.color.color_sku_bg_svip
                )
            }

            is NewPaymentFragment -> {
                // PLUS PREMIUM PRO
                when (skuDetail.serviceLevel) {
                    ServiceLevel.PLUS.value -> {
                        Triple(
                            R.drawable.bg_sku_card_select_plus,
                            R.drawable.ic_selected_icon_sku_plus,
                            R.color.color_sku_bg_plus
                        )
                    }

                    ServiceLevel.PREMIUM.value -> {
                        Triple(
                            R.drawable.bg_sku_card_select_premium,
                            R.drawable.ic_selected_icon_sku_premium,
                            R.color.color_sku_bg_premium
                        )
                    }

                    ServiceLevel.PRO.value -> {
                        Triple(
                            R.drawable.bg_sku_card_select_pro,
                            R.drawable.ic_selected_icon_sku_pro,
                            R.color.color_sku_text_pro
                        )
                    }

                    else -> {
                        // 默认
                        Triple(
                            R.drawable.bg_sku_card_select_svip,
                            R.drawable.ic_selected_icon_sku_svip,
                            R.color.color_sku_bg_svip
                        )
                    }
                }
            }

            else -> {
                // 默认
                Triple(
                    R.drawable.bg_sku_card_select_svip,
                    R.drawable.ic_selected_icon_sku_svip,
                    R.color.color_sku_bg_svip
                )
            }
        }

        // Unselected cards share one background and hide the icon. The price colour from the
        // triple is applied in both states.
        if (skuDetail.selected) {
            holder.containerView.setBackgroundResource(selectedBgRes)
            holder.selectedIconView.visibility = View.VISIBLE
            holder.selectedIconView.setImageResource(selectedIconRes)
        } else {
            holder.containerView.setBackgroundResource(R.drawable.bg_sku_card_unselect)
            holder.selectedIconView.visibility = View.GONE
        }
        holder.priceView.setTextColor(ContextCompat.getColor(context, skuTextColor))

        // 是否支持选择
        holder.containerView.isEnabled = skuDetail.selectable

        // The container, the badge and the icon share one handler. The position captured here is
        // the bind-time index, so the list must be rebound after periodSkus changes for it to stay
        // correct.
        holder.containerView.setOnClickListener {
            selectSku(position, skuDetail, isAnnual, skuDetail)
        }
        holder.discountView.setOnClickListener {
            selectSku(position, skuDetail, isAnnual, skuDetail)
        }
        holder.selectedIconView.setOnClickListener {
            selectSku(position, skuDetail, isAnnual, skuDetail)
        }
    }

    /**
     * Child views are looked up once per holder, so rebinding does not repeat findViewById.
     */
    class SkuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val containerView = view.findViewById<LinearLayout>(R.id.item_sku_card_container)
        val discountView = view.findViewById<TextView>(R.id.item_sku_discount)
        val descriptionView = view.findViewById<TextView>(R.id.item_sku_description)
        val priceView = view.findViewById<TextView>(R.id.item_sku_price)
        val monthNumberView = view.findViewById<TextView>(R.id.item_sku_month_number)
        val selectedIconView = view.findViewById<ImageView>(R.id.item_sku_selected_icon)
    }

    /**
     * Sets selected only on the item at position and clears it on all others, then notifies the
     * listener. getServiceLevelSku()!! throws NullPointerException when no service level SKU is
     * available.
     */
    private fun selectSku(position: Int, skuDetail: ServicePeriodSkuData, isAnnual: Boolean, skuData: ServicePeriodSkuData) {
        periodSkus.forEachIndexed { index, skuData ->
            skuData.selected = index == position
        }
        listener?.onSkuSelected(
            position = position,
            isRecurring = skuDetail.isRecurring,
            isAnnual = isAnnual,
            serviceLevelSkuData = getServiceLevelSku()!!,
            servicePeriodSkuData = skuData
        )
    }

    /**
     * Rebuilds periodSkus in a fixed order: recurring year, recurring month, one-time year,
     * one-time month, skipping missing or non-selectable SKUs. For example, if only the recurring
     * month and one-time year are selectable, they become indices 0 and 1.
     */
    override fun updateServiceLevelData() {
        periodSkus.clear()

        val recurringServicePeriodSkuData = getServiceLevelSku()?.recurring
        val oneTimeServicePeriodSkuData = getServiceLevelSku()?.oneTime

        if (recurringServicePeriodSkuData?.yearSku?.selectable == true) {
            periodSkus.add(recurringServicePeriodSkuData.yearSku)
        }
        if (recurringServicePeriodSkuData?.monthSku?.selectable == true) {
            periodSkus.add(recurringServicePeriodSkuData.monthSku)
        }

        if (oneTimeServicePeriodSkuData?.yearSku?.selectable == true) {
            periodSkus.add(oneTimeServicePeriodSkuData.yearSku)
        }
        if (oneTimeServicePeriodSkuData?.monthSku?.selectable == true) {
            periodSkus.add(oneTimeServicePeriodSkuData.monthSku)
        }

        // Each selected entry makes the host scroll to its index through that host type's own
        // method; an unrecognised host is only logged at error level.
        if (periodSkus.isNotEmpty()) {
            periodSkus.forEachIndexed { index, skuDetail ->
                if (skuDetail.selected) {
                    when (fragment) {
                        is NewPaymentFragment -> {
                            (fragment as NewPaymentFragment).scrollSkuListTo(index)
                        }

                        is SuperVipPaymentFragment -> {
                            (fragment as SuperVipPaymentFragment).scrollToSku(index)
                        }

                        is AiPaymentFragment -> {
                            (fragment as AiPaymentFragment).scrollToSku(index)
                        }

                        is ResPackPaymentFragment -> {
                            (fragment as ResPackPaymentFragment).scrollToSku(index)
                        }

                        else -> {
                            // The message is built and logged only when error logging is enabled.
                            if (AppLog.isLoggable(Log.ERROR, null)) {
                                AppLog.log(Log.ERROR, null, null, "invalid fragment $this")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks exactly one of the four period SKUs selected, according to the two flags, and returns
     * the same mutated object; null input gives null, and otherServiceLevelSkuData is not read.
     * For example, recurringMode false and annual true selects only oneTime.yearSku.
     */
    override fun buildServiceLevelSku(
        recurringMode: Boolean,
        annual: Boolean,
        serviceLevelSkuData: ServiceLevelSkuData?,
        otherServiceLevelSkuData: ServiceLevelSkuData?
    ): ServiceLevelSkuData? {
        if (serviceLevelSkuData == null) {
            return null
        }
        val recurringServicePeriodSkuData = serviceLevelSkuData.recurring
        val oneTimeServicePeriodSkuData = serviceLevelSkuData.oneTime

        val recurringAnnuallySku = recurringServicePeriodSkuData?.yearSku
        val recurringMonthlySku = recurringServicePeriodSkuData?.monthSku
        val oneTimeAnnuallySku = oneTimeServicePeriodSkuData?.yearSku
        val oneTimeMonthlySku = oneTimeServicePeriodSkuData?.monthSku

        recurringAnnuallySku?.selected = recurringMode && annual
        recurringMonthlySku?.selected = recurringMode && !annual
        oneTimeAnnuallySku?.selected = !recurringMode && annual
        oneTimeMonthlySku?.selected = !recurringMode && !annual
        return serviceLevelSkuData
    }

    /**
     * When switching mode, clears the other mode's selection. If the target mode then has nothing
     * selected, it copies the other mode's year or month choice across. For example, switching to
     * recurring with oneTime.monthSku selected and no recurring selection leaves
     * recurring.monthSku selected.
     */
    override fun resolveServiceLevelSku(
        recurringMode: Boolean,
        serviceLevelSkuData: ServiceLevelSkuData?
    ): ServiceLevelSkuData? {
        if (serviceLevelSkuData == null) {
            return null
        }
        if (recurringMode) {
            val oneTimeServicePeriodSkuData = serviceLevelSkuData.oneTime
            // The old flags are read before they are cleared so that the choice can be carried
            // over below; missing SKUs count as unselected.
            val oneTimeAnnuallySelected =
                oneTimeServicePeriodSkuData?.yearSku?.selected ?: false
            val oneTimeMonthlySelected = oneTimeServicePeriodSkuData?.monthSku?.selected ?: false
            oneTimeServicePeriodSkuData?.yearSku?.selected = false
            oneTimeServicePeriodSkuData?.monthSku?.selected = false

            val recurringServicePeriodSkuData = serviceLevelSkuData.recurring
            val recurringMonthlySelected = recurringServicePeriodSkuData?.monthSku?.selected ?: false
            val recurringAnnuallySelected = recurringServicePeriodSkuData?.yearSku?.selected ?: false
            if (!recurringAnnuallySelected && !recurringMonthlySelected) {
                // 都没有选中时，沿用之前的选中状态
                recurringServicePeriodSkuData?.yearSku?.selected = oneTimeAnnuallySelected
                recurringServicePeriodSkuData?.monthSku?.selected = oneTimeMonthlySelected
            }
        } else {
            val recurringServicePeriodSkuData = serviceLevelSkuData.recurring
            // Same carry-over in the other direction: recurring flags are saved, then cleared, and
            // copied to one-time only if one-time has no selection.
            val recurringAnnuallySelected =
                recurringServicePeriodSkuData?.yearSku?.selected ?: false
            val recurringMonthlySelected = recurringServicePeriodSkuData?.monthSku?.selected ?: false
            recurringServicePeriodSkuData?.yearSku?.selected = false
            recurringServicePeriodSkuData?.monthSku?.selected = false

            val oneTimeServicePeriodSkuData = serviceLevelSkuData.oneTime
            val oneTimeMonthlySelected = oneTimeServicePeriodSkuData?.monthSku?.selected ?: false
            val oneTimeAnnuallySelected = oneTimeServicePeriodSkuData?.yearSku?.selected ?: false
            if (!oneTimeAnnuallySelected && !oneTimeMonthlySelected) {
                // 都没有选中时，沿用之前的选中状态
                oneTimeServicePeriodSkuData?.yearSku?.selected = recurringAnnuallySelected
                oneTimeServicePeriodSkuData?.monthSku?.selected = recurringMonthlySelected
            }
        }
        return serviceLevelSkuData
    }

    /**
     * True only for a non-empty term containing the substring ANNUALLY; a null or empty term
     * counts as not annual.
     */
    private fun isAnnualTerm(term: String?): Boolean {
        return !term.isNullOrEmpty() && term.contains("ANNUALLY")
    }

    /**
     * Receives the clicked position, whether that SKU is recurring, whether its term is annual,
     * the current service level data and the chosen period SKU.
     */
    interface OnSkuSelectListener {
        fun onSkuSelected(
            position: Int,
            isRecurring: Boolean,
            isAnnual: Boolean,
            serviceLevelSkuData: ServiceLevelSkuData,
            servicePeriodSkuData: ServicePeriodSkuData
        )
    }
}
