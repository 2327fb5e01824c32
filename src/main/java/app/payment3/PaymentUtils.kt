/*
 * Maps the current payment fragment to an integer cashier type and decides whether that cashier's
 * configured multi-sku order offers at least one selectable sku. hasMultiSkuCashier derives the
 * type from the fragment and service level, while hasCashierSku reads the type already stored in
 * ServiceLevelSkuData. Both turn the type into a config key and call hasSelectableSku. That method
 * is gated by the multi_sku_cashier_enable flag, loads the key's sku order through parseSkuList,
 * and checks each listed term against the matching recurring or one-time sku.
 */
package app.payment3

import com.evernote.payment.NewPaymentFragment
import com.evernote.paymentNew.PayTab.common.SortedSku
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.new_tier.ServiceLevelSkuData
import com.evernote.ui.new_tier.ServicePeriodSkuData
import com.obnevio.utils.GsonUtils

import app.config2.ConfigManager

import app.image.ServiceLevel

import org.json.JSONArray

object PaymentUtils {

    @JvmStatic
    fun resolveCashierType(currentFragment: EvernoteFragment?, serviceLevel: ServiceLevel?): Int {
        var cashierType = 0
        // NewPaymentFragment gives 1, 2 or 3 for PLUS, PREMIUM and PRO, and 0 for any other or
        // null level. SuperVipPaymentFragment gives 4, ResPackPaymentFragment 5 and
        // AiPaymentFragment 6; anything else gives 0.
        if (currentFragment is NewPaymentFragment) {
            when (serviceLevel) {
                ServiceLevel.PLUS -> cashierType = 1
                ServiceLevel.PREMIUM -> cashierType = 2
                ServiceLevel.PRO -> cashierType = 3
                else -> cashierType = 0
            }
        } else if (currentFragment is SuperVipPaymentFragment) {
            cashierType = 4
        } else if (currentFragment is AiPaymentFragment) {
            cashierType = 6
        } else if (currentFragment is ResPackPaymentFragment) {
            cashierType = 5
        }
        return cashierType
    }

    // Reads the configured sku order for the given config key; any failure yields an empty list.
    @JvmStatic
    fun parseSkuList(skuOrderJson: String?): ArrayList<SortedSku> {
        // The argument is used as a config key, not as JSON; a null or empty key returns an empty
        // list without calling ConfigManager.
        if (skuOrderJson.isNullOrEmpty()) {
            return ArrayList()
        }
        return runCatching {
            val skuList = ArrayList<SortedSku>()
            if (skuOrderJson.isNotEmpty()) {
                // The second argument is the default passed to ConfigManager: four entries, yearly
                // then monthly recurring, followed by yearly then monthly one-time.
                val configSkuOrder = ConfigManager.getInstance().getValue(skuOrderJson, """
[
    {
        "term": "yearSku",
        "recurring": true,
        "selected": false,
        "recommendText": ""
    },
    {
        "term": "monthSku",
        "recurring": true,
        "selected": false,
        "recommendText": ""
    },
    {
        "term": "yearSku",
        "recurring": false,
        "selected": false,
        "recommendText": ""
    },
    {
        "term": "monthSku",
        "recurring": false,
        "selected": false,
        "recommendText": ""
    }
]""".trimIndent())
                val skuArray = JSONArray(configSkuOrder)
                if (skuArray.length() > 0) {
                    for (i in 0 until skuArray.length()) {
                        // optString gives each element's JSON text, which Gson maps to SortedSku.
                        // A single malformed element throws inside runCatching and discards the
                        // whole list.
                        val skuJson = skuArray.optString(i)
                        val sortedSku = GsonUtils.gson.fromJson<SortedSku>(skuJson, SortedSku::class.java)
                        skuList.add(sortedSku)
                    }
                }
            }
            skuList
        }.getOrDefault(ArrayList())
    }

    private fun isMultiSkuEnabled(): Boolean {
        // Defaults to false; the result is cast to Boolean, so a non-Boolean config value throws
        // ClassCastException.
        return ConfigManager.getInstance().getValue("multi_sku_cashier_enable", false) as Boolean
    }

    @JvmStatic
    fun hasMultiSkuCashier(currentFragment: EvernoteFragment?, serviceLevel: ServiceLevelSkuData?): Boolean {
        serviceLevel ?: return false
        if (!isMultiSkuEnabled()) return false
        val cashierType = resolveCashierType(currentFragment, ServiceLevel.findByValue(serviceLevel.serviceLevel))
        // Types 0 and 5 have no key, and a null key makes hasSelectableSku return false, so
        // resource-pack and unmatched screens never report a multi-sku cashier.
        val configKey = when (cashierType) {
            1 -> "multi_sku_cashier_plus"
            2 -> "multi_sku_cashier_premium"
            3 -> "multi_sku_cashier_pro"
            4 -> "multi_sku_cashier_svip"
            6 -> "multi_sku_cashier_ai"
            else -> null
        }
        return hasSelectableSku(configKey, serviceLevel)
    }

    @JvmStatic
    fun hasCashierSku(serviceLevel: ServiceLevelSkuData): Boolean {
        // Same type-to-key table as hasMultiSkuCashier, but it reads the cashierType stored on the
        // sku data instead of deriving it from a fragment.
        val configKey = when (serviceLevel.cashierType) {
            1 -> "multi_sku_cashier_plus"
            2 -> "multi_sku_cashier_premium"
            3 -> "multi_sku_cashier_pro"
            4 -> "multi_sku_cashier_svip"
            6 -> "multi_sku_cashier_ai"
            else -> null
        }
        return hasSelectableSku(configKey, serviceLevel)
    }

    private fun hasSelectableSku(configKey: String?, serviceLevel: ServiceLevelSkuData): Boolean {
        // Checking the flag here also gates hasCashierSku, which does not check it itself.
        if (!isMultiSkuEnabled()) return false
        configKey.takeIf { !it.isNullOrEmpty() } ?: return false
        val sortedSkuList = parseSkuList(configKey)
        val resultSkuList = ArrayList<SortedSku>()
        for (sort in sortedSkuList) {
            // Picks the sku for this term from the recurring or one-time group, chosen by
            // sort.recurring. An unknown term or a missing group gives null and is skipped.
            val skuData: ServicePeriodSkuData? = when (sort.term) {
                "yearSku" -> if (sort.recurring) serviceLevel.recurring?.yearSku else serviceLevel.oneTime?.yearSku
                "monthSku" -> if (sort.recurring) serviceLevel.recurring?.monthSku else serviceLevel.oneTime?.monthSku
                "10yearSku" -> if (sort.recurring) serviceLevel.recurring?.tenYearsSku else serviceLevel.oneTime?.tenYearsSku
                "2yearSku" -> if (sort.recurring) serviceLevel.recurring?.twoYearsSku else serviceLevel.oneTime?.twoYearsSku
                "5yearSku" -> if (sort.recurring) serviceLevel.recurring?.fiveYearsSku else serviceLevel.oneTime?.fiveYearsSku
                "3yearSku" -> if (sort.recurring) serviceLevel.recurring?.threeYearsSku else serviceLevel.oneTime?.threeYearsSku
                "3monthSku" -> if (sort.recurring) serviceLevel.recurring?.quarterlySku else serviceLevel.oneTime?.quarterlySku
                else -> null
            }
            if (skuData?.selectable == true) {
                resultSkuList.add(sort)
            }
        }
        // Only emptiness matters. With the default order, if recurring yearSku is not selectable
        // but recurring monthSku is, the list holds one entry and the result is true.
        return resultSkuList.isNotEmpty()
    }
}
