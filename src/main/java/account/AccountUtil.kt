package account

import com.evernote.client.Account2

/**
 * The pen features' access checks: both tell whether the account's level opens the PRO-tier
 * features (business or PRO), as the scan pen's detail screen checks before its PRO upsell.
 */
object AccountUtil {

    @JvmStatic
    fun isPremium(account: Account2): Boolean = account.info().isBusinessOrPro()

    @JvmStatic
    fun hasProAccess(account: Account2): Boolean = account.info().isBusinessOrPro()
}
