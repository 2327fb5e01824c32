package account

import com.evernote.android.account.AccountAppStartedReceiver

interface AccountHost {
    val accountManager:AccountManager2
    fun registerReceiver(receiver:AccountAppStartedReceiver)
}
