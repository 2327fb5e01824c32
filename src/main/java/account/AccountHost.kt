/*
 * Gives access to the account registry and accepts receiver registration.
 */
package account

import com.evernote.clipper.ClipperBroadcastReceiver as AccountAppStartedReceiver

interface AccountHost {
    val accountRegistry:AccountManager2
    fun registerReceiver(receiver:AccountAppStartedReceiver)
}
