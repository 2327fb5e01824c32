/*
 * Contract for creating the app-wide and per-account notification channels, and for deleting the
 * per-account ones.
 */
package app.notification

import android.content.Context
import com.evernote.client.Account2

interface ChannelSetup {

  fun initGlobalChannels(context: Context)
  fun deleteAccountChannels(context: Context, account: Account2)
  fun createAccountChannels(context: Context, account: Account2)

}
