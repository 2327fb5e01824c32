/*
 * Maps each of the four account types to its pricing title string resource, through a private
 * array indexed in the order basic, plus, premium, pro.
 */
package pricing.permission

import account.AccountType
import androidx.annotation.StringRes
import com.obnevio.R

/**
 * 各个账户类型的显示文案Res Id。
 */
private val TITLE_RES_IDS = intArrayOf(
    R.string.pricing_basic,
    R.string.pricing_plus,
    R.string.pricing_premium,
    R.string.pricing_pro
)

@StringRes
fun getPricingTitle(accountType: AccountType): Int {
    // Any other account type throws IllegalArgumentException.
    return when (accountType) {
        AccountType.BASIC -> TITLE_RES_IDS[0]
        AccountType.PLUS -> TITLE_RES_IDS[1]
        AccountType.PREMIUM -> TITLE_RES_IDS[2]
        AccountType.PRO -> TITLE_RES_IDS[3]
        else -> throw java.lang.IllegalArgumentException()

    }
}
