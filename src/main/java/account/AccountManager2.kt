/*
 * Keeps accounts paired with their AccountComponent; each change swaps both collections for new
 * copies, leaving earlier references as they were.
 */
package account

import com.evernote.client.AccountComponent

class AccountManager2 {
    var accounts = emptyList<Account2>()
        private set

    var components = emptyMap<Account2,AccountComponent>()
        private set

    fun addAccount(account:Account2,component:AccountComponent) {
        if(!accounts.contains(account)) {
            accounts = accounts + account
            components = components + (account to component)
        }
    }

    fun removeAccount(account: Account2) {
        accounts = accounts - account
        components = components - account
    }

    fun getPrimary():Account2? {
        // Prefers the first primary account, else the first added; null only when empty.
        return if(accounts.isNotEmpty()) accounts.firstOrNull {  it.isPrimary() } ?: accounts[0] else null
    }
}
