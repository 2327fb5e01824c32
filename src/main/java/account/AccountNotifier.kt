package account

import android.app.NotificationManager
import android.content.Context
import com.evernote.AppPrefs
import com.evernote.client.Account2
import com.evernote.util.AccountArray
import com.evernote.util.NotificationUtil

/**
 * Brings the status bar in line with the loaded accounts at the app's start: the ongoing
 * quick-note notification belongs to the active account only, so one left from an account that
 * was active before is removed.
 */
class AccountNotifier private constructor() {

    /** [accounts] are keyed as AccountManager2 keeps them (the sort key, as the active user id). */
    fun updateNotifications(context: Context, accounts: AccountArray<Account2>) {
        val system = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val activeUserId = AppPrefs.activeUserId.value
        for (index in 0 until accounts.size()) {
            if (accounts.keyAt(index) != activeUserId) {
                system.cancel(NotificationUtil.accountNotificationId(accounts.valueAt(index), NotificationUtil.QUICK_NOTE_NOTIFICATION_ID))
            }
        }
    }

    companion object {
        private val INSTANCE = AccountNotifier()

        @JvmStatic
        fun getInstance(): AccountNotifier = INSTANCE
    }
}
