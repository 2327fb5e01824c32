/*
 * Finds the account named in a fragment's arguments or an activity's intent and returns that
 * account's component from the account manager. Both create overloads read the extras first, fall
 * back to the only registered account, and return null when neither gives an account.
 */
package app.account.resolve

import account.AccountExtras
import account.AccountManager2
import account.Account2
import android.app.Activity
import androidx.fragment.app.Fragment
import app.component.ActivityComponentFactory
import app.component.FragmentComponentFactory
import com.evernote.client.AccountComponent

/**
 * Resolves the component for the account tied to a fragment or activity, or null when no
 * account can be determined.
 */
class AccountResolver(private val accountManager: AccountManager2) : FragmentComponentFactory<AccountComponent>, ActivityComponentFactory<AccountComponent> {

    /**
     * Returns an account only when exactly one is registered; with zero, or two or more, it
     * returns null rather than picking one.
     */
    private fun findSingleAccount() : Account2? {
        accountManager.accounts.let {
            return if(it.size == 1) {
                it[0]
            } else {
                null
            }
        }
    }

    override fun create(fragment: Fragment): AccountComponent? {
        val account = fragment.arguments?.let {
            AccountExtras.getAccountFromBundle(it, accountManager)
        } ?: findSingleAccount()

        // The component is looked up in accountManager.components, so a found account can still
        // yield null.
        return account?.let { accountManager.components[it] }
    }

    override fun create(activity: Activity): AccountComponent? {
        val account = activity.intent?.let {
            AccountExtras.getAccountFromIntent(it, accountManager)
        } ?: findSingleAccount()

        return account?.let { accountManager.components[it] }
    }
}
