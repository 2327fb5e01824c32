/*
 * Keeps the list of subscription period items that a RecyclerView adapter subclass shows, along
 * with the service-level product they belong to and the chosen payment way. periodSkus starts with
 * one non-selectable annual placeholder, and assignSkus then appends selectable period entries
 * from the VIP or SVIP lists in the order of a sorted list. Selection is stored in each entry's
 * selected flag. refreshSelection and setServiceLevelSku redraw the list and then report the first
 * selected entry to selectionListener. Subclasses supply the sorted-list key and decide how the
 * service-level product is resolved, built and applied.
 */
package com.evernote.paymentNew

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import app.payment3.PaymentUtils
import com.evernote.paymentNew.PayTab.common.SortedSku
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.ServicePeriodListSkuData
import com.evernote.ui.new_tier.ServicePeriodSkuData
import logging3.Timber as AppLog
import java.text.DecimalFormat

abstract class BaseSkuListAdapter<VH : RecyclerView.ViewHolder>(
    val fragment: EvernoteFragment
) : RecyclerView.Adapter<VH>() {

    var listener: SkuListAdapter.OnSkuSelectListener? = null
    /**
     * Receives every selection report from notifySelectionChanged; while it is null, selection
     * changes are not reported to anyone.
     */
    var selectionListener: SelectionListener? = null
    /**
     * List order is display order: the placeholder first, then entries in the order assignSkus
     * appends them.
     */
    val periodSkus: ArrayList<ServicePeriodSkuData> = ArrayList()
    private var serviceLevelSku: ServiceLevelSkuData? = null
    /**
     * Stays Alipay until a caller assigns another way.
     */
    var paymentWay = PaymentWay.ALI_PAY
    /**
     * Read through isLoading and written only by setLoading, which also redraws the list.
     */
    private var loading = false
    private val priceFormat: DecimalFormat by lazy { DecimalFormat("0.00") }

    init {
        periodSkus.clear()
        // Placeholder entry that is recurring and not selectable, so addSelectableSku would never
        // add it.
        val annuallySku = ServicePeriodSkuData().apply {
            term = "ANNUALLY"
            isRecurring = true
            selectable = false
            defaultSelected = false
            selected = false
        }
        periodSkus.add(annuallySku)
    }


    /**
     * Drops null and non-selectable entries without notice; duplicates are not checked, so
     * repeated assignSkus calls append the same objects again.
     */
    fun addSelectableSku(data: ServicePeriodSkuData?) {
        if (data != null && data.selectable) {
            periodSkus.add(data)
        }
    }

    /**
     * Returns the first entry whose flag is set, or null; later flagged entries are ignored.
     */
    fun getSelectedSku(): ServicePeriodSkuData? = periodSkus.find { it.selected }
    /**
     * Parses the list for this adapter's key on every call and returns its first selected entry.
     */
    fun getSelectedSortedSku(): SortedSku? =
        getSortedSkusFor(getSortedSkuKey()).find { it.selected }

    open fun getServiceLevelSku(): ServiceLevelSkuData? = serviceLevelSku

    fun getSortedSkusFor(key: String?): ArrayList<SortedSku> = PaymentUtils.parseSkuList(key)

    //返回排序之后的sku列表的key
    open fun getSortedSkuKey(): String? {
        return null
    }

    abstract fun resolveServiceLevelSku(useVipStandardSku: Boolean, sku: ServiceLevelSkuData?): ServiceLevelSkuData?

    abstract fun updateServiceLevelData()

    abstract fun buildServiceLevelSku(
        isSvip: Boolean,
        isSvipOpened: Boolean,
        svipSku: ServiceLevelSkuData?,
        vipSku: ServiceLevelSkuData?
    ): ServiceLevelSkuData?

    fun isLoading(): Boolean = loading

    /**
     * Also reports null when nothing is selected, so listeners learn that the selection was
     * cleared.
     */
    protected fun notifySelectionChanged() {
        selectionListener?.onSkuSelected(periodSkus.find { it.selected })
    }

    /**
     * Example: a sorted entry with term "monthSku" and recurring true takes vipSkuData.monthSku,
     * copies its own selected flag into defaultSelected and appends it if selectable; with
     * recurring false it uses svipSkuData.monthSku instead. Unknown terms are skipped, and
     * periodSkus is not cleared first.
     */
    fun assignSkus(
        sortedSkuList: ArrayList<SortedSku>,
        vipSkuData: ServicePeriodListSkuData?,
        svipSkuData: ServicePeriodListSkuData?
    ) {
        // Walks the sorted list in order, so appended entries keep that order.
        sortedSkuList.forEach {
            val servicePeriodSkuData: ServicePeriodSkuData?
            when (it.term) {
                "yearSku" -> {
                    // The current entry has this term itself, so this lookup matches whenever the
                    // branch is reached.
                    if (sortedSkuList.find { it.term == "yearSku" } != null) {
                        if (it.recurring) {
                            servicePeriodSkuData = vipSkuData?.yearSku
                            // defaultSelected is written even when the item is not selectable and
                            // is therefore not appended.
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(vipSkuData?.yearSku)
                        } else {
                            servicePeriodSkuData = svipSkuData?.yearSku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(svipSkuData?.yearSku)
                        }
                    }
                }

                "monthSku" -> {
                    if (sortedSkuList.find { it.term == "monthSku" } != null) {
                        if (it.recurring) {
                            servicePeriodSkuData = vipSkuData?.monthSku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(vipSkuData?.monthSku)
                        } else {
                            servicePeriodSkuData = svipSkuData?.monthSku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(svipSkuData?.monthSku)
                        }
                    }
                }

                "3monthSku" -> {
                    if (sortedSkuList.find { it.term == "3monthSku" } != null) {

                        if (it.recurring) {
                            servicePeriodSkuData = vipSkuData?.quarterlySku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(vipSkuData?.quarterlySku)
                        } else {
                            servicePeriodSkuData = svipSkuData?.quarterlySku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(svipSkuData?.quarterlySku)
                        }
                    }
                }

                "2yearSku" -> {
                    val twoYear = sortedSkuList.find { it.term == "2yearSku" }
                    // Two- and three-year terms need the first entry with that term to be
                    // recurring: if the first "2yearSku" is one-shot, a later recurring one adds
                    // nothing. Only the VIP list supplies them.
                    if (twoYear?.recurring == true) {
                        if (it.recurring) {
                            servicePeriodSkuData = vipSkuData?.twoYearsSku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(vipSkuData?.twoYearsSku)
                        }
                    }
                }

                "3yearSku" -> {
                    val threeYear = sortedSkuList.find { it.term == "3yearSku" }
                    if (threeYear?.recurring == true) {
                        if (it.recurring) {
                            servicePeriodSkuData = vipSkuData?.threeYearsSku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(vipSkuData?.threeYearsSku)
                        }
                    }
                }

                "5yearSku" -> {
                    // Five- and ten-year items come only from the VIP list and only for recurring
                    // entries; one-shot entries add nothing.
                    if (sortedSkuList.find { it.term == "5yearSku" } != null) {
                        if (it.recurring) {
                            servicePeriodSkuData = vipSkuData?.fiveYearsSku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(vipSkuData?.fiveYearsSku)
                        }
                    }
                }

                "10yearSku" -> {
                    if (sortedSkuList.find { it.term == "10yearSku" } != null) {
                        if (it.recurring) {
                            servicePeriodSkuData = vipSkuData?.tenYearsSku
                            servicePeriodSkuData?.defaultSelected = it.selected
                            addSelectableSku(vipSkuData?.tenYearsSku)
                        }
                    }
                }
            }
        }
    }


    fun refreshSelection() {
        if (AppLog.isLoggable(6, null)) {
            AppLog.log(6, null, null, "selectWxSupportSku() should not be called! ")
        }
        // An empty list causes no redraw and no report.
        if (periodSkus.isNotEmpty()) {
            // 获取之前选中的Sku
            val selectedPeriodSku = getSelectedSku()

            // Select both the one-shot sku and its recurring counterpart
            val oneShotSku: ServicePeriodSkuData? =
                serviceLevelSku?.findOneShotSku(selectedPeriodSku)
            // The recurring counterpart is looked up from the one-shot item, not from the prior
            // selection, so both members of the pair end up selected.
            val recurringSku: ServicePeriodSkuData? =
                serviceLevelSku?.findRecurringSku(oneShotSku)
            // Every flag is recomputed; when serviceLevelSku is null both lookups give null and
            // every entry is deselected.
            periodSkus.forEach {
                it.selected = (recurringSku != null && it.skuCode == recurringSku.skuCode)
                        || (oneShotSku != null && it.skuCode == oneShotSku.skuCode)
            }
            // The redraw comes before the report, so listeners see the list already updated.
            notifyDataSetChanged()
            notifySelectionChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setServiceLevelSku(serviceLevelSku: ServiceLevelSkuData?) {
        // Stored before updateServiceLevelData runs, so implementations can read the new product
        // through getServiceLevelSku.
        this.serviceLevelSku = serviceLevelSku
        updateServiceLevelData()
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    /**
     * While a bundled product with a discount of its own is picked (the Caixintong offer), the
     * cards keep their discount badge but leave it empty, as the payment screen does with its own
     * year badge.
     */
    protected var bundleDiscountShown = false
        private set

    fun setDiscountInfoVisible(visible: Boolean) {
        // Leaves early when the value is unchanged, which avoids a needless full redraw.
        if (bundleDiscountShown == visible) {
            return
        }
        bundleDiscountShown = visible
        // Every card is redrawn so that each badge follows the bundle
        notifyDataSetChanged()
    }

    /**
     * Redraws on every call, even when the value does not change.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    /**
     * Called with the first selected period entry, or null when none is selected.
     */
    interface SelectionListener {
        fun onSkuSelected(sku: ServicePeriodSkuData?)
    }

}
