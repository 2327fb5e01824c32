package app.common.util

import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.util.AccountUtils

/**
 * The signed-in state and event logging that the library's material menus ask of the client.
 */
object Client {

    @JvmStatic
    fun isLogin(): Boolean = AccountUtils.accountManager().isLoggedIn()

    /** An event with no label. */
    @JvmStatic
    fun logEvent(category: String, action: String) = AnalyticsTracker.logEvent(category, action, "", null)
}
