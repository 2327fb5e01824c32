/*
 * Shows a payment page's subscription-period SKUs as selectable cards in a RecyclerView, built
 * from the `periodSkus` list it inherits from the base adapter. First `resolveServiceLevelSku` or
 * `buildServiceLevelSku` sets the `selected` flags on the service-level data. Then
 * `updateServiceLevelData` rebuilds `periodSkus` in the order of the sorted-SKU list for the host
 * fragment and scrolls that fragment to the first selected card. `onBindViewHolder` fills each
 * card's price, period, discount and savings text, and `SkuViewHolder` picks the card background
 * from the host fragment type and selection. The mutable `recurringMode` and the construction-time
 * `payingUser` flag shape every one of these steps.
 */
package com.evernote.paymentNew

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.image.ServiceLevel
import app.payment3.PaymentFlowUtils
import com.evernote.payment.NewPaymentFragment
import com.evernote.paymentNew.PayTab.common.SortedSku
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.ServicePeriodSkuData
import com.obnevio.R
import logging3.Timber

/**
 * `fragment` is handed to the base class and type-checked throughout to choose keys, scroll calls
 * and backgrounds. `context` is used for inflation, strings and colours. `recurringMode` can be
 * overwritten by `resolveServiceLevelSku`.
 */
class SkuListAdapterV2(
    fragment: EvernoteFragment,
    private val context: Context, private var recurringMode: Boolean, private val serviceLevel: ServiceLevel,
) : BaseSkuListAdapter<RecyclerView.ViewHolder>(fragment) {

    /**
     * Evaluated once, when the adapter is built, so later changes to the user's status are not
     * picked up. It chooses the card layout, the background set, the per-term SKU assembly path,
     * and whether the gray cadence label is hidden.
     */
    private val payingUser = PaymentFlowUtils.isNotBasicUser() && !PaymentFlowUtils.isVivoChannel()

    /**
     * Mutates `data` in place and returns the same object; a null `data` yields null. For example,
     * if `source.recurring.yearSku.selected` is true and `source.recurring.monthSku` is absent,
     * the recurring year SKU ends up selected and the recurring month SKU unselected.
     */
    override fun buildServiceLevelSku(
        selectRecurring: Boolean,
        selectOneTime: Boolean,
        data: ServiceLevelSkuData?,
        source: ServiceLevelSkuData?
    ): ServiceLevelSkuData? {
        if (data == null) return null

        // Copies each selection flag from source. When source, or the matching SKU in it, is
        // absent, the flag becomes false rather than keeping its old value.
        data.recurring?.apply {
            tenYearsSku?.selected = source?.recurring?.tenYearsSku?.selected ?: false
            fiveYearsSku?.selected = source?.recurring?.fiveYearsSku?.selected ?: false
            threeYearsSku?.selected = source?.recurring?.threeYearsSku?.selected ?: false
            twoYearsSku?.selected = source?.recurring?.twoYearsSku?.selected ?: false
            yearSku?.selected = source?.recurring?.yearSku?.selected ?: false
            monthSku?.selected = source?.recurring?.monthSku?.selected ?: false
            quarterlySku?.selected = source?.recurring?.quarterlySku?.selected ?: false
        }
        // One-time SKUs follow the same copy rule as the recurring ones. Only SKUs that exist in
        // `data` are touched.
        data.oneTime?.apply {
            tenYearsSku?.selected = source?.oneTime?.tenYearsSku?.selected ?: false
            fiveYearsSku?.selected = source?.oneTime?.fiveYearsSku?.selected ?: false
            threeYearsSku?.selected = source?.oneTime?.threeYearsSku?.selected ?: false
            twoYearsSku?.selected = source?.oneTime?.twoYearsSku?.selected ?: false
            yearSku?.selected = source?.oneTime?.yearSku?.selected ?: false
            monthSku?.selected = source?.oneTime?.monthSku?.selected ?: false
            quarterlySku?.selected = source?.oneTime?.quarterlySku?.selected ?: false
        }
        return data
    }


    /**
     * Names the sorted-SKU list that `updateServiceLevelData` reads through `getSortedSkusFor`.
     * `NewPaymentFragment` is keyed by service level, so any level other than PLUS, PREMIUM or PRO
     * gives null, as does any host type not listed.
     */
    override fun getSortedSkuKey() = when (fragment) {
        is NewPaymentFragment -> {
            when(serviceLevel){
                ServiceLevel.PLUS->"multi_sku_cashier_plus"
                ServiceLevel.PREMIUM->"multi_sku_cashier_premium"
                ServiceLevel.PRO->"multi_sku_cashier_pro"
                else -> null
            }
        }

        is SuperVipPaymentFragment -> {
            "multi_sku_cashier_svip"
        }

        is AiPaymentFragment -> {
            "multi_sku_cashier_ai"
        }

        else -> null
    }


    /**
     * Tracks `periodSkus`, which is emptied and refilled on each `updateServiceLevelData` call.
     */
    override fun getItemCount() = periodSkus.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because `onCreateViewHolder` only ever creates `SkuViewHolder`.
        val viewHolder = holder as SkuViewHolder
        val item = periodSkus[position]
        val incentive = item.incentive
        val isYearSku = item.isYearSku()
        val incentiveName = incentive?.getPromotionName(paymentWay)
        // The badge is hidden only when there is no promotion name and this is not a year SKU
        // during loading. For example, while loading, a year SKU with an empty name still shows
        // the badge with the fixed text below.
        if (TextUtils.isEmpty(incentiveName) && (!isLoading() || !isYearSku)) {
            viewHolder.discountView.visibility = View.INVISIBLE
        } else {
            viewHolder.discountView.visibility = View.VISIBLE
            if (isLoading() && isYearSku) {
                viewHolder.discountView.text = "立享4.3折"
            } else {
                viewHolder.setDiscountText(item.defaultSelected, incentiveName ?: "")
            }
        }
        // Runs after the branch above, so when a bundle discount is shown it overrides it and
        // leaves a visible but empty badge.
        if (bundleDiscountShown) {
            viewHolder.discountView.visibility = View.VISIBLE
            viewHolder.discountView.text = ""
        }
        // Only a `NewPaymentFragment` host with its recurring option checked sets this; every
        // other host leaves it false.
        var showYearlyPrice = false
        if ((fragment as? NewPaymentFragment)?.isRecurringChecked() == true) {
            showYearlyPrice = true
        }
        val priceAsMonthly = if (incentive != null) {
            if (isYearSku && showYearlyPrice) {
                null
            } else {
                val incentiveModel = incentive.findIncentiveModelByPaymentWay(paymentWay)
                incentive.getDiscountedPriceAsMonthly(incentiveModel)
            }
        } else {
            null
        }
        // The price label always comes from the item for the current `paymentWay`, whether or not
        // an incentive exists.
        val discountedPrice = item.getSkuDiscountPrice(paymentWay)
        viewHolder.priceView.text = discountedPrice
        // Null when the item has no incentive, which also turns off the bonus text and the green
        // savings label below.
        val incentiveModel = incentive?.findIncentiveModelByPaymentWay(paymentWay)
        var bonus: String? = null
        // A non-null `incentiveModel` can only come from a non-null `incentive`, which is why
        // `incentive` is used directly here.
        if (incentiveModel != null && incentive.isIncentiveTypeBonus(incentiveModel)) {
            bonus = incentive.getBonus(paymentWay)
        }
        // Order of precedence: bonus HTML reduced to plain text, then the month count for
        // multi-year SKUs, then the twelve-month text for single-year SKUs, then quarterly, and
        // otherwise one month.
        val periodText = if (!bonus.isNullOrEmpty()) {
            HtmlCompat.fromHtml(bonus, 0).toString()
        } else {
            if (item.isYearSku()) {
                if (item.isMultiYearSku()) {
                    // The month count depends on the incentive model and is passed through
                    // `String.format` into the resource pattern.
                    val monthCount = item.getMonthCountForYearSku(incentiveModel)
                    String.format(
                        context.getString(R.string.yx_payment_month_period),
                        monthCount
                    )
                } else {
                    context.getString(R.string.yx_payment_twelve_month)
                }
            } else {
                // 期数描述文案
                if (item.isQuarterlySku()) {
                    context.getString(R.string.recurring_quarterly)
                } else {
                    context.getString(R.string.yx_payment_one_month)
                }
            }
        }
        // Recurring cards always show `periodText`. One-time single-year cards show it only when
        // it is non-empty. Other one-time cards ignore it and use fixed once-off labels, so bonus
        // text never appears on them.
        if (item.isRecurring) {
            viewHolder.monthNumberView.visibility = View.VISIBLE
            viewHolder.monthNumberView.text = periodText
        } else {
            if (item.isSingleYearSku()) {
                if (periodText.isNotEmpty()) {
                    viewHolder.monthNumberView.text = periodText
                    viewHolder.monthNumberView.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the card layout from shifting.
                    viewHolder.monthNumberView.visibility = View.INVISIBLE
                }
            } else {
                // 非连续扣费情况下，"一个月"这样的文案同样显示
                val monthPeriodContent = when {
                    item.isQuarterlySku() -> {
                        context.getString(R.string.cashier_pay_sku_once_3_month)
                    }

                    else -> {
                        context.getString(R.string.yx_payment_one_month)
                    }
                }
                viewHolder.monthNumberView.text = monthPeriodContent
                viewHolder.monthNumberView.visibility = View.VISIBLE
            }
        }
        // A null or non-numeric `percentSaved` becomes 0. For example, "15" gives 15 and "abc"
        // gives 0.
        val yearPeriodDiscount = incentiveModel?.percentSaved?.toIntOrNull()?:0
        // The green label needs both a non-empty `amountSaved` and a positive percent. With
        // `amountSaved` "20" and `percentSaved` "0", the else branch runs instead.
        if (!incentiveModel?.amountSaved.isNullOrEmpty() && yearPeriodDiscount > 0) {
            viewHolder.saveMoneyView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.sku_save_money_color_green
                )
            )
            val amountSaved = incentiveModel?.amountSaved
            val format = context.getString(R.string.yx_payment_saved_money, amountSaved)
            viewHolder.saveMoneyView.text = format
            viewHolder.saveMoneyView.visibility = View.VISIBLE
        } else {
            // Paying users get an invisible label that keeps its space. Everyone else gets a gray
            // billing-cadence label, chosen first by recurring versus one-time and then by year,
            // quarter or month.
            if (payingUser) {
                viewHolder.saveMoneyView.visibility = View.INVISIBLE
            } else {
                val monthPeriodContent = when {
                    item.isRecurring -> {
                        when {
                            item.isYearSku() -> {
                                context.getString(R.string.recurring_annual)
                            }
                            item.isQuarterlySku() -> {
                                context.getString(R.string.recurring_quarterly)
                            }
                            else -> {
                                context.getString(R.string.recurring_monthly)
                            }
                        }
                    }

                    else -> {
                        when {
                            item.isYearSku() -> {
                                context.getString(
                                    R.string.cashier_pay_sku_once_a_year
                                )
                            }

                            item.isQuarterlySku() -> {
                                context.getString(
                                    R.string.cashier_pay_sku_once_3_month
                                )
                            }

                            else -> {
                                context.getString(
                                    R.string.cashier_pay_sku_once_a_month
                                )
                            }
                        }
                    }
                }
                viewHolder.saveMoneyView.text = monthPeriodContent
                viewHolder.saveMoneyView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.sku_save_money_color_gray
                    )
                )
                viewHolder.saveMoneyView.visibility = View.VISIBLE
            }
        }
        // Uses the item's own service level, not the adapter's. In `updateBackground`, a null
        // result from `findByValue` falls through to the default (mode 0) styling.
        viewHolder.updateBackground(
            ServiceLevel.findByValue(item.serviceLevel),
            item.selected
        )
        // A new listener is attached on every bind and keeps this bind's position and item.
        viewHolder.itemView.setOnClickListener(SkuClickListener(this, position, item, isYearSku))
    }

    /**
     * Each holder keeps the `SortedSku` returned by `getSelectedSortedSku` when it is created, so
     * recycled holders still use that entry's recommend text.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SkuViewHolder(
            fragment, serviceLevel, payingUser,
            getSelectedSortedSku(),
            LayoutInflater.from(context).inflate(
                if (payingUser) R.layout.item_sku_paying_user_card else R.layout.item_sku_free_user_card,
                parent, false
            )
        )
    }

    /**
     * The `recurringMode` argument decides which half (recurring or one-time) stays active. A
     * selected multi-year recurring SKU overrides it and forces recurring mode.
     */
    override fun resolveServiceLevelSku(
        recurringMode: Boolean,
        data: ServiceLevelSkuData?
    ): ServiceLevelSkuData? {
        if (data == null) return null

        // This early return leaves all one-time flags as they were and skips the term reselection
        // below.
        data.recurring?.getSelectedForMultiYearSku()?.let {
            //选中的是多年sku
            this.recurringMode = true
            updateServiceLevelData()
            return data
        }

        // Read before the inactive half's flags are cleared, so a selection in that half still
        // decides the term. For example, with a one-time year SKU selected and `recurringMode`
        // true, the one-time flags are cleared and the recurring year SKU becomes selected.
        val selected = data.getSelectedServicePeriodSkuData()



        val yearSku: ServicePeriodSkuData?
        val monthSku: ServicePeriodSkuData?
        val quarterlySku: ServicePeriodSkuData?

        if (recurringMode) {
            data.oneTime?.yearSku?.selected = false
            data.oneTime?.monthSku?.selected = false
            data.oneTime?.quarterlySku?.selected = false
            monthSku = data.recurring?.monthSku
            yearSku = data.recurring?.yearSku
            quarterlySku = data.recurring?.quarterlySku
        } else {
            data.recurring?.yearSku?.selected = false
            data.recurring?.monthSku?.selected = false
            data.recurring?.quarterlySku?.selected = false
            monthSku = data.oneTime?.monthSku
            yearSku = data.oneTime?.yearSku
            quarterlySku = data.oneTime?.quarterlySku
        }

        // When the chosen term's SKU exists, it becomes the only one selected of the active half's
        // year, month and quarter SKUs.
        if (selected?.isYearSku() == true) {
            yearSku?.selected = true
            monthSku?.selected = yearSku == null || !yearSku.selected
            quarterlySku?.selected = !(yearSku?.selected == true)
        } else if (selected?.isQuarterlySku() == true) {
            quarterlySku?.selected = true
            yearSku?.selected = !(quarterlySku?.selected == true)
            monthSku?.selected = yearSku?.selected ?: false
        } else {
            // Covers both a selected month SKU and no selection at all; both default to the month
            // term.
            monthSku?.selected = true
            yearSku?.selected = !(monthSku?.selected == true)
            quarterlySku?.selected = yearSku?.selected ?: false
        }
        // The field is written only after the flags are settled, so the rebuild below sees the
        // final mode and selection together.
        this.recurringMode = recurringMode
        updateServiceLevelData()
        return data
    }

    /**
     * Rebuilds `periodSkus` in the order of the sorted list for `getSortedSkuKey`. Paying users
     * are handled term by term here; all other users go through `assignSkus`. Ends by scrolling
     * the host to the selected card.
     */
    override fun updateServiceLevelData() {
        periodSkus.clear()
        // 续费多月的数据
        val recurring = getServiceLevelSku()?.recurring
        val oneTime = getServiceLevelSku()?.oneTime
        val key = getSortedSkuKey()
        getSortedSkusFor(key).apply {
            if (payingUser) {
                for (sortedSku in this) {
                    // Terms are matched as strings, and unknown terms are skipped. Ten-, five-,
                    // three- and two-year entries are added only as recurring SKUs, whatever the
                    // mode. Year, month and quarter entries are added only when the entry's
                    // `recurring` matches `recurringMode`. `defaultSelected` later drives the
                    // recommend icon in `setDiscountText`.
                    when (sortedSku.term) {
                        "10yearSku" -> {
                            if (sortedSku.recurring) {
                                recurring?.tenYearsSku?.defaultSelected = sortedSku.selected
                                addSelectableSku(recurring?.tenYearsSku)
                            }
                        }

                        "yearSku" -> {
                            when {
                                recurringMode && sortedSku.recurring -> {
                                    recurring?.yearSku?.defaultSelected = sortedSku.selected
                                    addSelectableSku(recurring?.yearSku)
                                }

                                !recurringMode && !sortedSku.recurring -> {
                                    oneTime?.yearSku?.defaultSelected = sortedSku.selected
                                    addSelectableSku(oneTime?.yearSku)
                                }
                            }
                        }

                        "monthSku" -> {
                            when {
                                recurringMode && sortedSku.recurring -> {
                                    recurring?.monthSku?.defaultSelected = sortedSku.selected
                                    addSelectableSku(recurring?.monthSku)
                                }

                                !recurringMode && !sortedSku.recurring -> {
                                    oneTime?.monthSku?.defaultSelected = sortedSku.selected
                                    addSelectableSku(oneTime?.monthSku)
                                }
                            }
                        }

                        "2yearSku" -> {
                            // the first 2-year entry must be a recurring one
                            var twoYearsSkuExist = false
                            // Only the first two-year entry in the whole list is checked. If that
                            // entry is one-time, no two-year SKU is added even when a recurring
                            // one appears later.
                            for (item in this) {
                                if (item.term == "2yearSku") {
                                    twoYearsSkuExist = item.recurring
                                    break
                                }
                            }
                            if (twoYearsSkuExist) {
                                if (sortedSku.recurring) {
                                    recurring?.twoYearsSku?.defaultSelected =
                                        sortedSku.selected
                                    addSelectableSku(recurring?.twoYearsSku)
                                }
                            }
                        }

                        "5yearSku" -> {
                            if (sortedSku.recurring) {
                                recurring?.fiveYearsSku?.defaultSelected = sortedSku.selected
                                addSelectableSku(recurring?.fiveYearsSku)
                            }
                        }

                        "3yearSku" -> {
                            // the first 3-year entry must be a recurring one
                            var threeYearsSkuExist = false
                            // Same first-entry check as the two-year case, applied to three-year
                            // entries.
                            for (item in this) {
                                if (item.term == "3yearSku") {
                                    threeYearsSkuExist = item.recurring
                                    break
                                }
                            }
                            if (threeYearsSkuExist) {
                                if (sortedSku.recurring) {
                                    recurring?.threeYearsSku?.defaultSelected =
                                        sortedSku.selected
                                    addSelectableSku(recurring?.threeYearsSku)
                                }
                            }
                        }

                        "3monthSku" -> {
                            when {
                                recurringMode && sortedSku.recurring -> {
                                    recurring?.quarterlySku?.defaultSelected =
                                        sortedSku.selected
                                    addSelectableSku(recurring?.quarterlySku)
                                }

                                !recurringMode && !sortedSku.recurring -> {
                                    oneTime?.quarterlySku?.defaultSelected =
                                        sortedSku.selected
                                    addSelectableSku(oneTime?.quarterlySku)
                                }
                            }
                        }
                    }
                }
            } else {
                assignSkus(this, recurring, oneTime)
            }


            // Finds the first selected card only. When no card is selected the index is -1 and no
            // scroll happens.
            val selectedIndex = periodSkus.indexOfFirst {
                it.selected
            }
            if (selectedIndex != -1) {
                when (fragment) {
                    is NewPaymentFragment -> {
                        (fragment as NewPaymentFragment).scrollSkuListTo(selectedIndex)
                    }

                    is SuperVipPaymentFragment -> {
                        (fragment as SuperVipPaymentFragment).scrollToSku(selectedIndex)
                    }

                    is AiPaymentFragment -> {
                        (fragment as AiPaymentFragment).scrollToSku(selectedIndex)
                    }

                    is ResPackPaymentFragment -> {
                        (fragment as ResPackPaymentFragment).scrollToSku(selectedIndex)
                    }

                    else -> {
                        // Host types without a scroll method only produce a log line.
                        if (Timber.isLoggable(6, null)) {
                            Timber.log(6, null, null, "invalid fragment $this")
                        }
                    }
                }
            }
        }
    }


    /**
     * Looks up the four card views once per holder. `onBindViewHolder` writes `discountView`,
     * `priceView`, `monthNumberView` and `saveMoneyView` directly, while the card container is
     * reached only through `updateBackground`.
     */
    class SkuViewHolder(
        private val fragment: EvernoteFragment,
        serviceLevel: ServiceLevel,
        private val payingUser: Boolean,
        private val sku: SortedSku?,
        view: View
    ) :
        RecyclerView.ViewHolder(view) {
        private val cardContainer: ConstraintLayout = view.findViewById(R.id.item_sku_card_container)
        val discountView: TextView = view.findViewById(R.id.item_sku_discount)
        val priceView: TextView = view.findViewById(R.id.item_sku_price)
        val monthNumberView: TextView = view.findViewById(R.id.item_sku_month_number)
        val saveMoneyView: TextView = view.findViewById(R.id.item_sku_save_money)


        /**
         * Recommended cards get a leading icon, and resource id 0 clears it on other cards. With a
         * stored `sku`, the text is its `recommendText`, a space, then the discount; a null
         * `recommendText` leaves a leading space. For example, "Best" and "-20%" give "Best -20%".
         */
        fun setDiscountText(recommended: Boolean, discountText: String) {
            discountView.setCompoundDrawablesWithIntrinsicBounds(
                if (recommended) {
                    if (payingUser) R.drawable.ic_sku_paying_user_recommend
                    else R.drawable.ic_sku_free_user_recommend
                } else 0, 0, 0, 0
            )

            discountView.text = if (recommended) {
                if (sku != null) {
                    "${sku.recommendText ?: ""} $discountText"
                } else {
                    DisplayUtils.getFormattedString(
                        itemView.context,
                        R.string.sku_recommend_discount_ifno, discountText
                    )
                }
            } else {
                DisplayUtils.getFormattedString(itemView.context, R.string.sku_discount_info, discountText)
            }
        }

        /**
         * Selected cards map the host to a mode: 1–3 by service level for `NewPaymentFragment`, 4
         * for super VIP, 5 for the resource pack, 6 for AI, and 0 otherwise. Modes 0 and 1 both
         * fall to the plus styling. Unselected cards use one resource regardless of mode.
         */
        fun updateBackground(serviceLevel: ServiceLevel?, selected: Boolean) {
            val res = if (selected) {
                var mode = 0
                if (fragment is NewPaymentFragment) {
                    mode = when (serviceLevel) {
                        ServiceLevel.PLUS -> 1
                        ServiceLevel.PREMIUM -> 2
                        ServiceLevel.PRO -> 3
                        else -> 0
                    }
                } else if (fragment is SuperVipPaymentFragment) {
                    mode = 4
                } else if (fragment is AiPaymentFragment) {
                    mode = 6
                } else if (fragment is ResPackPaymentFragment){
                    mode = 5
                }

                // The paying-user set mixes mipmap and drawable resources. Both are valid
                // arguments to `setBackgroundResource`.
                if (payingUser) {
                    when (mode) {
                        2 -> {
                            R.mipmap.bg_sku_paying_pre_selected
                        }

                        3 -> {
                            R.mipmap.bg_sku_paying_pro_selected
                        }

                        4 -> {
                            R.mipmap.bg_sku_paying_svip_selected
                        }

                        5 -> {
                            R.drawable.bg_sku_paying_peanut_selected
                        }

                        6 -> {
                            R.drawable.bg_sku_paying_walnut_selected
                        }

                        else -> {
                            R.mipmap.bg_sku_paying_plus_selected
                        }
                    }
                } else {
                    when (mode) {
                        2 -> {
                            R.drawable.ic_sku_pre_selected
                        }

                        3 -> {
                            R.drawable.ic_sku_pro_selected
                        }

                        4 -> {
                            R.drawable.ic_sku_svip_selected
                        }

                        5 -> {
                            R.drawable.ic_sku_peanut_selected
                        }

                        6 -> {
                            R.drawable.ic_sku_ai_walnut_selected
                        }

                        else -> {
                            R.drawable.ic_sku_plus_selected
                        }
                    }
                }
            } else {
                if (payingUser) R.mipmap.bg_sku_paying_unselected
                else {
                    R.drawable.ic_sku_unselected
                }
            }

            cardContainer.setBackgroundResource(res)
        }
    }
}
