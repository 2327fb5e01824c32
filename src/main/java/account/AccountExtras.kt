/*
 * Stores an account in a Bundle as its signedSortKey under EXTRA_ACCOUNT_ID, and resolves it back
 * from a Bundle or Intent by matching that key against the manager's accounts.
 */
package account

import android.content.Intent
import android.os.Bundle
import com.evernote.ui.note.nativehistory.NativeHistoryHelper

object AccountExtras {
fun getAccountFromIntent(intent: Intent, accountManager: AccountManager2):Account2? {
    val id = intent.getIntExtra("EXTRA_ACCOUNT_ID", 0)
    return findAccountById(id,accountManager)
}
fun getAccountFromBundle(bundle:Bundle,accountManager: AccountManager2):Account2? {
    val id = bundle.getInt("EXTRA_ACCOUNT_ID", 0)
    return findAccountById(id,accountManager)
}

/**
 * Zero stands for no account and returns null without searching; otherwise the first account whose
 * key is equal wins.
 */
private fun findAccountById(accountId:Int,accountManager:AccountManager2):Account2? = if(accountId != 0) accountManager.accounts.find { account ->  accountId == NativeHistoryHelper.signedSortKey(account)}  else null

// put account in bundle
fun putAccount(bundle:Bundle,account: Account2?) {
    if(account != null) {
        val sortKey = NativeHistoryHelper.signedSortKey(account)
        bundle.putInt("EXTRA_ACCOUNT_ID", sortKey)
    } else {
        bundle.remove("EXTRA_ACCOUNT_ID")
    }
}
}
