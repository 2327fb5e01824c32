package accountutils

import com.evernote.client.Account2

/** Any paid tier (Plus or higher, or business) on the account's stored service level. */
fun Account2.isPayingUser(): Boolean = getAccountInfo().isPayingUser()
