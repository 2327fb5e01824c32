package com.evernote

import com.evernote.client.Account2
import com.evernote.util.AccountUtils

/**
 * Stores user 42 and makes it the active account, as EvernoteService.finishLogIn does; the account's database is then
 * made under Robolectric and holds the rows a test writes through the program's own helpers.
 */
fun signIn(): Account2 {
    val accounts = AccountUtils.accountManager()
    val account = accounts.createAccount(42)
    accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
    return account
}
