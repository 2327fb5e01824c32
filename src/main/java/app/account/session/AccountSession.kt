/*
 * Keeps a session's token and URLs and checks them against the restricted account types to decide
 * whether reauthentication is needed.
 */
package app.account.session

class AccountSession {

    var authToken: String? = null
    var webApiUrl: String = ""
    var userStoreUrl: String? = null
    var restrictedAccountTypes: IntArray = intArrayOf()

    fun isReauthRequired(): Boolean {
        val info = com.evernote.util.AccountUtils.accountManager().account.info()
        val restricted = restrictedAccountTypes.any { type ->
            (info.serviceLevel().value == type && !info.isSuperVip()) ||
                (100 == type && info.isSuperVip())
        }
        // An account matching no listed type, including when the list is empty, always returns
        // true.
        if (!restricted) return true
        return authToken.isNullOrEmpty() || webApiUrl.isEmpty()
    }
}
